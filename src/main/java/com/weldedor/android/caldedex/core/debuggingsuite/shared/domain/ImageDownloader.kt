package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import kotlinx.coroutines.flow.Flow

interface ImageDownloader {
    /** Each flow emits the image, or null when it can't be had. */
    fun getImage(url: String): Flow<Bitmap?>
    fun getImageDrawable(imageUrl: String, context: Context): Flow<Drawable?>
}
