/*
 * Closing a fullscreen ad requests a new load from its filler.
 */
package com.drabenex.caldedex.core.domain.adprovider.adrepository.fill

internal suspend fun IAFFullscreenLoadable.notifyClosedToFiller() {
    val adRequest = fallbacks[result.id]

    adRequest?.loadRequest(result.impression.name)
}
