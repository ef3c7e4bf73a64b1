package com.weldedor.android.caldedex

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** A network of the tests' own, made by class name as the SDK makes partners: every ad it is asked for loads. */
class FillingNetwork : MediationNetwork {
    private class FillingAd : Loadable {
        override var loadListener: LoadableListener? = null
        override fun load() { loadListener?.onLoaded() }
        override fun destroy() = Unit
    }

    private fun ad(): Either<AdapterLoadError, Loadable> = FillingAd().success()

    override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> = Unit.success()
    override suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> = true.success()
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
    override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
    override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
    override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
    override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()

    companion object {
        const val CLASS_NAME = "com.weldedor.android.caldedex.FillingNetwork"
    }
}
