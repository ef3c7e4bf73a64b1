/*
 * Singleton function that calls Rendering.mediaFileCacheManagerProvider on each invoke and returns
 * null when no provider is set.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.Rendering
import io.bidmachine.util.cache.MediaFileCacheManager

internal object CacheManagerProvider : () -> MediaFileCacheManager? {

    override fun invoke(): MediaFileCacheManager? {
        return Rendering.mediaFileCacheManagerProvider?.invoke()
    }

}
