/*
 * An SDK error with code 10016 for a failed change of the player volume, keeping the exception as
 * its cause.
 */
package com.braviria.internal

internal class PlayerVolumeException(exception: Exception) : AptErrorBase(10016, "Couldn't change player volume", exception)
