/*
 * Derives a device identifier by hashing the secure-settings ANDROID_ID with MD5 and returning it
 * as uppercase hex. It returns an empty string when the ID is empty or null, or when MD5 is
 * unavailable.
 */
package com.drabenex.caldedex.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DeviceInformation(val context: Context) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        return if (TextUtils.isEmpty(androidId)) {
            ""
        } else try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(androidId.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a negative signed byte into 0..255, and the padding keeps
                // two digits per byte; for example, byte 10 gives "a" and then "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }.uppercase()
    }

}
