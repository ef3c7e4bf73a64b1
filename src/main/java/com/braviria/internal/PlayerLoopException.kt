/*
 * An SDK error with code 10017 for a failed change of the player loop, keeping the exception as
 * its cause.
 */
package com.braviria.internal

internal class PlayerLoopException(exception: Exception) : AptErrorBase(10017, "Couldn't change player loop", exception)
