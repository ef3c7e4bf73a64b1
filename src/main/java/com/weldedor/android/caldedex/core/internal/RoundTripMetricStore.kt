package com.weldedor.android.caldedex.core.internal

/** The last round-trip metric measured, sent with the next request. */
internal object RoundTripMetricStore : StateHolder {
    @Volatile
    private var metric: RoundTripMetric? = null

    override fun getState(): RoundTripMetric? = metric

    override fun setState(roundTripMetric: RoundTripMetric) {
        metric = roundTripMetric
    }
}
