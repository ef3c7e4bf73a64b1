package applovin.adapter

import android.view.View
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/**
 * The legacy network's banner for a zone. The first commit holds no legacy AppLovin banner code, and the network hands
 * this adapter no context to make a banner view with, so its load fails as a format the network doesn't serve.
 */
class BannerAdapter2(val zone: ZoneId, val size: BannerSize) : BannerAdapter {
    override var view: View? = null
    override var loadListener: LoadableListener? = null

    override fun load() {
        loadListener?.onFailedToLoad(AdapterLoadError.UnsupportedType)
    }

    override fun destroy() = Unit
}
