package com.braviria.internal

/** The ads kept on the device. */
internal class AdsCacheManager
