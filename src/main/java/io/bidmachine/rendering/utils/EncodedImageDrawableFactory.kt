/*
 * Turns a base64-encoded image string into a bitmap drawable that repeats as a tile. The steps run
 * in order: extract the data, decode the base64, decode the bitmap, then wrap it in a drawable.
 */
package io.bidmachine.rendering.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import io.bidmachine.util.BitmapUtils
import io.bidmachine.util.ObjectCaster

object EncodedImageDrawableFactory {

    fun createTiledDrawable(context: Context, encodedImage: String?): Drawable? {
        // A null at any step returns null, and any exception is caught and also returns null, so
        // callers never see an exception.
        return try {
            val source = encodedImage ?: return null
            val data = ObjectCaster.extractBase64Data(source) ?: return null
            val bytes: ByteArray = ObjectCaster.decodeBase64(data, 0) ?: return null
            val bitmap: Bitmap = BitmapUtils.decodeBitmap(bytes) ?: return null
            val bitmapDrawable: BitmapDrawable? = BitmapUtils.toDrawable(bitmap, context)
            bitmapDrawable?.apply {
                // REPEAT on both axes fills a larger area with copies of the image instead of
                // stretching it.
                val mode = Shader.TileMode.REPEAT
                setTileModeXY(mode, mode)
            }
        } catch (ignored: Throwable) {
            null
        }
    }
}
