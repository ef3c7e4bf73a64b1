/*
 * Defines the subscription API as an abstract class together with its value and parameter types.
 * Both parameter classes are made through newBuilder, which fixes the network and returns builders
 * from the internal package, while userId and email are optional. The single instance is created
 * lazily on the first getInstance call and shared after that.
 */
package games.my.mrgs.authentication.crm

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.crm.internal.CRMWrapper
import games.my.mrgs.authentication.crm.internal.SubscribeParamsImpl
import games.my.mrgs.authentication.crm.internal.SubscriptionUrlParamsImpl
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * The player's CRM subscriptions (Telegram, MY.GAMES e-mail). getInstance always returns a
 * CRMWrapper, whose base the authentication module sets.
 */
abstract class MRGSCRM {

    fun interface OnSubscribedListener {
        fun onSubscribed(subscriptions: List<MRGSCRMSubscription>)
    }

    /**
     * Plain result value; as a data class it compares by network and subscribedAt.
     */
    data class Subscription(
        override val network: MRGSCRMNetwork,
        override val subscribedAt: Long,
    ) : MRGSCRMSubscription

    abstract class SubscribeParams {
        abstract val network: MRGSCRMNetwork
        abstract val userId: String?
        abstract val email: String?

        interface Builder {
            fun setUserId(userId: String?): Builder
            fun setEmail(email: String?): Builder
            fun build(): SubscribeParams
        }

        companion object {
            /**
             * The network is given here rather than through a setter, so a builder cannot be made
             * without one.
             */
            @JvmStatic
            fun newBuilder(network: MRGSCRMNetwork): Builder = SubscribeParamsImpl.Builder(network)
        }
    }

    /**
     * Same shape as SubscribeParams but a separate type, so each call accepts only its own
     * parameters.
     */
    abstract class SubscriptionUrlParams {
        abstract val network: MRGSCRMNetwork
        abstract val userId: String?
        abstract val email: String?

        interface Builder {
            fun setUserId(userId: String?): Builder
            fun setEmail(email: String?): Builder
            fun build(): SubscriptionUrlParams
        }

        companion object {
            @JvmStatic
            fun newBuilder(network: MRGSCRMNetwork): Builder = SubscriptionUrlParamsImpl.Builder(network)
        }
    }

    abstract fun setOnSubscribedListener(listener: OnSubscribedListener?)

    abstract fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>)

    abstract fun isSubscribed(userId: String?, callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>)

    abstract fun subscribe(activity: Activity, params: SubscribeParams)

    abstract fun subscribe(activity: Activity, params: SubscribeParams, consumer: Consumer<MRGSError?>?)

    abstract fun requestSubscriptionUrl(params: SubscriptionUrlParams, callback: BiConsumer<String?, MRGSError?>)

    companion object {
        // by lazy initializes under synchronization by default, so concurrent first calls share
        // one CRMWrapper.
        private val wrapper: MRGSCRM by lazy { CRMWrapper() }

        @JvmStatic
        fun getInstance(): MRGSCRM = wrapper
    }
}
