/*
 * Product categories a billing query can target, each with its store key.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class ProductType(val key: String) {
    INAPP("inapp"),
    SUBS("subs")
}
