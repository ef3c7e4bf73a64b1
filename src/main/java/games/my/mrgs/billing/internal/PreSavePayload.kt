/*
 * Holds the data to save for a purchase before it is made: an optional UUID plus a user ID,
 * product ID and developer payload. Values come from a mutable builder, usually filled through the
 * lambda constructor. The three strings are checked by requireNotEmpty when the object is built.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.utils.requireNotEmpty
import java.util.UUID

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class PreSavePayload(builder: PreSavePayloadBuilder) {

    /**
     * uuid is copied as given, with no check, so it may stay null.
     */
    internal val uuid: UUID? = builder.uuid
    internal val userId: String = builder.userId.requireNotEmpty { "userId must not be empty" }
    internal val productId: String = builder.productId.requireNotEmpty { "productId must not be empty" }
    internal val developerPayload: String = builder.developerPayload.requireNotEmpty { "developerPayload must not be empty" }

    /**
     * The default empty lambda leaves every builder field null, so the checks then run on nulls.
     */
    constructor(builder: PreSavePayloadBuilder.() -> Unit = {})
            : this(PreSavePayloadBuilder().apply(builder))

    internal class PreSavePayloadBuilder {
        var uuid: UUID? = null
        var userId: String? = null
        var productId: String? = null
        var developerPayload: String? = null
    }
}
