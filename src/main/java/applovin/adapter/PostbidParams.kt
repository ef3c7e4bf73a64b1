package applovin.adapter

/**
 * Data class fields; loadExtraParams holds the string extras of `lep`.
 */
data class PostbidParams(
    val adUnitId: String,
    val adSpace: String?,
    val apsSlotId: String?,
    val maxEnableAutorefresh: Boolean,
    val fixAutoRefresh: Boolean,
    val loadExtraParams: Map<String, String>
)
