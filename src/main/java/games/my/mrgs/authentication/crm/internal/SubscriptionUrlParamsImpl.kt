/*
 * Holds the network, user id and email for a CRM subscription-URL request, built through the
 * nested Builder. The network is fixed when the builder is created, while the user id and email
 * are optional and nullable. The constructor reads the builder once. Later setter calls affect
 * only objects built after them.
 */
package games.my.mrgs.authentication.crm.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SubscriptionUrlParamsImpl(builder: Builder) : MRGSCRM.SubscriptionUrlParams() {

    override val network = builder.network

    override val userId = builder.userId

    override val email = builder.email

    override fun toString(): String =
        "MRGSCRM.SubscriptionUrlParams(network=$network, userId=$userId, email=$email)"

    /**
     * A builder cannot exist without a network; userId and email stay null until a setter assigns
     * them.
     */
    class Builder(val network: MRGSCRMNetwork) : MRGSCRM.SubscriptionUrlParams.Builder {

        var userId: String? = null

        /**
         * If setUserId is called more than once, the last call wins, and null is accepted and
         * stored as is.
         */
        override fun setUserId(userId: String?): Builder {
            this.userId = userId
            return this
        }

        var email: String? = null

        override fun setEmail(email: String?): Builder {
            this.email = email
            return this
        }

        /**
         * build() returns a fresh object each time, showing the builder's values at that moment.
         */
        override fun build(): SubscriptionUrlParamsImpl = SubscriptionUrlParamsImpl(this)
    }
}
