/*
 * Identifies each known store by a string id and the platform it serves. CountryStoreProvider
 * matches on targetPlatform to pick a store.
 */
package games.my.mrgs.internal.store

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSPlatform

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal enum class StoreId(val id: String, val targetPlatform: MRGSPlatform) {
    GOOGLE_PLAY_STORE(id = "googlePlayStore", targetPlatform = MRGSPlatform.ANDROID)
}
