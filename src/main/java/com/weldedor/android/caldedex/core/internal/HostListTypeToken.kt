/*
 * Captures List<String> as a runtime type that Gson can use when decoding.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.reflect.TypeToken

internal class HostListTypeToken : TypeToken<List<String>>()
