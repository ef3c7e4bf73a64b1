/*
 * Maps the public Banner.Size choices to domain sizes with width, height and optional maximum
 * width; fixed sizes are shared singletons, and each adaptive size is a new object.
 */
package com.drabenex.caldedex.core.domain.banner

import com.drabenex.caldedex.core.api.Banner

sealed class BannerSize(val width: Int, val height: Int, val maxWidth: Int? = null) {
    object Phone : BannerSize(width = 320, height = 50)
    object Tablet : BannerSize(width = 728, height = 90)
    object Mrec : BannerSize(width = 300, height = 250)
    class Adaptive(width: Int, height: Int, maxWidth: Int?) : BannerSize(width = width, height = height, maxWidth = maxWidth)

    companion object {
        /**
         * With no else branch, every Banner.Size kind must be matched.
         */
        fun from(size: Banner.Size): BannerSize {
            return when (size) {
                Banner.Size.Phone -> Phone
                Banner.Size.Tablet -> Tablet
                Banner.Size.Mrec -> Mrec
                is Banner.Size.Adaptive -> Adaptive(size.width, size.height, size.maxWidth)
            }
        }
    }
}
