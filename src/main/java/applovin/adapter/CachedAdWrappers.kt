package applovin.adapter

/** A client bid's loaded interstitial, handed from the bid to the instance that shows it (`cached_ad`). */
class InterstitialCachedAdWrapper(@JvmField val state: SuspendingAdLoader)

/** A client bid's loaded banner, handed from the bid to the instance that shows it (`cached_ad`). */
class BannerCachedAdWrapper(@JvmField val loader: BannerLoaderWrapper)
