/*
 * Holds the log tag plus validated file and unsent directory names.
 */
@file:JvmName("GoogleStorageKt")

package games.my.mrgs.internal.payautotracker.google

private const val TAG = "MRGSPurchaseTracker[GoogleStorage]"
private const val VALIDATED_FILE = "validated.dat"
private const val UNSENT_DIR = "unsent"
