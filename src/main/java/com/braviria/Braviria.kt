package com.braviria

import android.content.Context
import com.braviria.internal.BraviriaSdk

/**
 * The SDK's entry point: the app starts it once with its app key, after setting [config] and [params].
 */
interface Braviria {
    val version: String
    val params: BraviriaParams
    val config: BraviriaConfig

    fun isInitialized(): Boolean

    fun initialize(context: Context, appKey: String)

    companion object {
        @JvmStatic
        val instance: Braviria by lazy { BraviriaSdk() }
    }
}
