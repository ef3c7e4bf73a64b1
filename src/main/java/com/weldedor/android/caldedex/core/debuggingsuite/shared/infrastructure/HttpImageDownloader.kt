/*
 * Fetches images by URL on the IO dispatcher. It returns a cached bitmap when one exists;
 * otherwise it downloads, decodes and caches it. getImageDrawable wraps the bitmap from the same
 * flow in a drawable built with the given context's resources. Any failure comes out as a null
 * emission rather than an error.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.ImageDownloader
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads the suite's images over HTTP and keeps each one for the process's life. */
internal class HttpImageDownloader(
    private val client: OkHttpClient = OkHttpClient(),
) : ImageDownloader {
    private val cache = ConcurrentHashMap<String, Bitmap>()

    override fun getImage(url: String): Flow<Bitmap?> = flow {
        // Only successful decodes are cached, so a URL that failed is tried again on the next
        // collection.
        emit(cache[url] ?: download(url)?.also { cache[url] = it })
    }.flowOn(Dispatchers.IO)

    override fun getImageDrawable(imageUrl: String, context: Context): Flow<Drawable?> =
        getImage(imageUrl).map { bitmap -> bitmap?.let { BitmapDrawable(context.resources, it) } }

    private fun download(url: String): Bitmap? =
        try {
            // use closes the response in every case. A non-success status, a missing body or bytes
            // that BitmapFactory cannot decode each give null.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null
            }
        } catch (e: Exception) {
            CaldeDexLogger.debug(Category.debuggingSuite) { "Image download failed for $url: ${e.message}" }
            null
        }
}
