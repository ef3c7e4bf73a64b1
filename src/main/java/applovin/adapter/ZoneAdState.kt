package applovin.adapter

import com.applovin.sdk.AppLovinAd
import java.util.LinkedList

/** A zone's shared state: whether an adapter holds it for loading, and its received ads not yet shown. */
class ZoneAdState(val ads: LinkedList<AppLovinAd>) {
    var loading = false
}
