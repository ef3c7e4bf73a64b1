package com.braviria.ads

/** What the app asks an ad for: the data that goes with the request to the ad server (placement, sizes, bids). */
class AdRequest private constructor(val additionalData: Map<String, Any>) {
    class Builder {
        val additionalData = mutableMapOf<String, Any>()

        fun build() = AdRequest(additionalData.toMap())
    }
}
