package com.drabenex.caldedex.core.domain.banner

import android.view.View
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/** An adapter that loads a banner of a network; once loaded, its view is the banner to place. */
interface BannerAdapter : Loadable {
    var view: View?
}
