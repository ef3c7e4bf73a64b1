/*
 * Turns Mintegral's do-not-track status on or off. allowShareData passes false and
 * preventShareData passes true. Every Throwable is caught, so a missing or failing SDK is only
 * logged and never thrown to the caller.
 */
package games.my.mrgs.ccpa.internal.privacy

import android.content.Context

import com.mbridge.msdk.out.MBridgeSDKFactory

/**
 * The SDK class name, returned as this privacy adapter's library name.
 */
private const val LIBRARY_CLASS = "com.mbridge.msdk.out.MBridgeSDKFactory"

internal class MintegralPrivacyV2(context: Context) : BasePrivacy(context) {

    override fun getLibraryName() = LIBRARY_CLASS

    override fun allowShareData() {
        try {
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(context, false)
            // The boolean passed to logSuccessCall and logFailedCall is true for allow and false
            // for prevent.
            logSuccessCall(true)
        } catch (exception: Throwable) {
            logFailedCall(true, exception)
        }
    }

    override fun preventShareData() {
        try {
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(context, true)
            logSuccessCall(false)
        } catch (exception: Throwable) {
            logFailedCall(false, exception)
        }
    }
}
