/*
 * Hands the simplified API its services. The user property and CMP services are built anew on each
 * call, over ServiceLocator's user properties repository and the CMPProviderHolder object. Each ad
 * format call returns a new Default object, and the event tracker is whatever
 * ServiceLocator.eventTracker holds when it is asked for.
 */
package com.weldedor.android.caldedex.core.di

import com.weldedor.android.caldedex.core.banner.DefaultBannerAds
import com.weldedor.android.caldedex.core.fullscreen.DefaultAppOpenAds
import com.weldedor.android.caldedex.core.fullscreen.DefaultInterstitialAds
import com.weldedor.android.caldedex.core.fullscreen.DefaultRewardedAds
import com.weldedor.android.caldedex.core.nativeads.DefaultNativeAds
import com.drabenex.caldedex.core.api.EventTracker
import com.drabenex.caldedex.core.api.UserPropertiesService
import com.drabenex.caldedex.core.domain.cmp.CMPProviderService
import com.weldedor.android.caldedex.core.api.AppOpenAds
import com.weldedor.android.caldedex.core.api.BannerAds
import com.weldedor.android.caldedex.core.api.InterstitialAds
import com.weldedor.android.caldedex.core.api.NativeAds
import com.weldedor.android.caldedex.core.api.RewardedAds
import com.weldedor.android.caldedex.core.internal.CMPProviderHolder
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/**
 * What the simplified API (CaldeDexAds) resolves its services from. It stands on [ServiceLocator],
 * which holds the SDK's state, so both APIs share one store of user properties and one CMP.
 */
internal object DIComponent {
    fun provideUserPropertiesService(): UserPropertiesService =
        UserPropertiesService(ServiceLocator.userPropertiesRepository)

    fun provideCMPProviderService(): CMPProviderService =
        CMPProviderService(CMPProviderHolder, CoroutineContextProvider())

    /**
     * Each call makes a separate format object with its own notifier and its own FullscreenAds, so
     * listeners added to one object never hear another's events. A caller should keep the object
     * it got rather than ask again.
     */
    fun provideInterstitialAds(): InterstitialAds = DefaultInterstitialAds()

    fun provideRewardedAds(): RewardedAds = DefaultRewardedAds()

    fun provideAppOpenAds(): AppOpenAds = DefaultAppOpenAds()

    fun provideBannerAds(): BannerAds = DefaultBannerAds()

    fun provideNativeAds(): NativeAds = DefaultNativeAds()

    /**
     * The value is read on every call and is never kept here.
     */
    fun provideEventTracker(): EventTracker = ServiceLocator.eventTracker.value
}
