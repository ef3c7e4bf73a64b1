package applovin.adapter

/**
 * Data class fields; loadExtraParams has untyped keys and values.
 */
data class PostbidParams(
    val adUnitId: String,
    val adSpace: String?,
    val apsSlotId: String?,
    val maxEnableAutorefresh: Boolean,
    val fixAutoRefresh: Boolean,
    val loadExtraParams: Map<*, *>
)
