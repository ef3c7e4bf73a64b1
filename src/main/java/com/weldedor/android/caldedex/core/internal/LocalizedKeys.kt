package com.weldedor.android.caldedex.core.internal

import java.util.Locale

/** Turns a key name into the lowercase form the device-info map uses. */
object LocalizedKeys {
    @JvmStatic
    fun lowercase(locale: Locale, key: String, keyLocale: Locale): String = key.lowercase(keyLocale)

    @JvmStatic
    fun normalize(locale: Locale, key: String, keyLocale: Locale): String = key.lowercase(keyLocale)
}
