package com.braviria.internal

/** Loads ads from the ad server. */
internal class AdUseCase
