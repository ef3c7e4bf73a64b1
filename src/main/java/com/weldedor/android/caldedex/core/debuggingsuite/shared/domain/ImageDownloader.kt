package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import android.content.Context
import kotlinx.coroutines.flow.Flow

interface ImageDownloader {
    /**
     * Both functions return untyped flows, so collectors must cast the emitted values themselves.
     */
    fun getImage(url: String): Flow<*>
    fun getImageDrawable(imageUrl: String, context: Context): Flow<*>
}
