package games.my.mrgs.age.gate.internal

import androidx.annotation.RestrictTo

/**
 * An age range filled by the block, as each store's source reads it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun AgeRangeResponse(block: AgeRangeResponse.() -> Unit): AgeRangeResponse = AgeRangeResponse().apply(block)
