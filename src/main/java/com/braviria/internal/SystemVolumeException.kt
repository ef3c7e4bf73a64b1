/*
 * Error 20010, sent by AdViewModel.getSystemVolumePercent when reading the music stream volume
 * throws.
 */
package com.braviria.internal

class SystemVolumeException(e: Exception) : AptErrorBase(20010, "Couldn't get system volume", e)
