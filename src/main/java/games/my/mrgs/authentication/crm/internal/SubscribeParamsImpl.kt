/*
 * Carries the network, user id and email for a CRM subscribe request as read-only values. The
 * Builder takes the required network when it is created; the user id and email are optional.
 * build() passes the builder to the constructor, which reads its current values once. Setter calls
 * made after build() therefore do not change params that were already built.
 */
package games.my.mrgs.authentication.crm.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SubscribeParamsImpl(builder: Builder) : MRGSCRM.SubscribeParams() {

    override val network = builder.network

    override val userId = builder.userId

    override val email = builder.email

    override fun toString(): String =
        "MRGSCRM.SubscribeParams(network=$network, userId=$userId, email=$email)"

    /**
     * The network is the only value needed to create the builder and cannot be changed later;
     * userId and email start as null.
     */
    class Builder(val network: MRGSCRMNetwork) : MRGSCRM.SubscribeParams.Builder {

        var userId: String? = null

        /**
         * Passing null clears an earlier value. Each setter returns the same builder, so calls can
         * be chained before build().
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
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several independent params.
         */
        override fun build(): SubscribeParamsImpl = SubscribeParamsImpl(this)
    }
}
