package com.weldedor.android.caldedex.core.debuggingsuite.shared.view

internal fun setNetworkImageUrl(view: RemoteImageView, url: String) {
    view.setImageUrl(url)
}

/**
 * A name such as "abc" maps to ".../networks/abc.png".
 */
internal fun setNetworkImageUrlByName(view: RemoteImageView, name: String) {
    val path = "https://debugging-suite-assets.example/networks/$name.png"
    view.setImageUrl(path)
}
