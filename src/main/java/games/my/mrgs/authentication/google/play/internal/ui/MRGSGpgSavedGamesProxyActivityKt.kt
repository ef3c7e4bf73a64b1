/*
 * Declares the log tag and the bundle keys shared by start() and the proxy activity, and JvmName
 * fixes the class name Java code sees.
 */
@file:JvmName("MRGSGpgSavedGamesProxyActivityKt")

package games.my.mrgs.authentication.google.play.internal.ui

internal const val TAG = "MRGSGpgSavedGamesProxyActivity"

internal const val EXTRA_DATA = "data"

internal const val EXTRA_INTENT_TO_LAUNCH = "intent_to_launch"

internal const val EXTRA_RESULT_RECEIVER = "result_receiver"
