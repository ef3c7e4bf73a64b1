package com.weldedor.android.caldedex.core.internal

/** The retry window of a format's ad repository: its length and the cache sizes it keeps between. */
internal data class CacheWindow(val windowMillis: Long, val minSize: Int, val maxSize: Int)
