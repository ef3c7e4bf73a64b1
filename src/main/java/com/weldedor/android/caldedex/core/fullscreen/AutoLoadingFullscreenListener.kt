/*
 * Callbacks a wrapper reports to AutoLoadingFullscreen, which turns them into retries, reloads or
 * nothing.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError

internal interface AutoLoadingFullscreenListener {
    fun onLoaded(result: LoadResult)
    fun onFailedToLoad()
    fun onFailedToShow(showError: ShowError)
    fun onDismissed()
    fun onExpired()
}
