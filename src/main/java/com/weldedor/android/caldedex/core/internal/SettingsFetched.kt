package com.weldedor.android.caldedex.core.internal

import okhttp3.Interceptor
import okhttp3.Response

/** Tells the backend, on each request, whether the last settings fetch succeeded. */
internal class SettingsFetched(private val fetched: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("x3m-settings", if (fetched) "ok" else "error").build())
}
