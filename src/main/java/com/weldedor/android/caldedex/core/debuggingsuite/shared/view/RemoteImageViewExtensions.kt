/*
 * Thin wrappers over setImageUrl; the by-name form builds a PNG URL from the name under a fixed
 * path.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.view

internal fun RemoteImageView.setNetworkImageUrl(url: String) {
    setImageUrl(url)
}

internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    val path = "https://debugging-suite-assets.example/networks/$name.png"
    setImageUrl(path)
}
