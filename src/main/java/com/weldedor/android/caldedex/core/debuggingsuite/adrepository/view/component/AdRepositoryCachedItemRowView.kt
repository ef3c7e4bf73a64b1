/*
 * Builds one row that shows a cached ad item. It inflates its layout into itself once, and bind
 * fills the six text fields from a CachedItemInfo.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.CachedItemInfo

class AdRepositoryCachedItemRowView(context: Context) : LinearLayout(context) {
    /**
     * Each getter looks up its view on every access, so the getters work only after the inflate in
     * init has run.
     */
    private val placementIdText: TextView get() = findViewById(R.id.placementIdText)
    private val placementNameText: TextView get() = findViewById(R.id.placementNameText)
    private val priorityBadge: TextView get() = findViewById(R.id.priorityBadge)
    private val networkText: TextView get() = findViewById(R.id.networkText)
    private val instanceIdText: TextView get() = findViewById(R.id.instanceIdText)
    private val ecpmText: TextView get() = findViewById(R.id.ecpmText)

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.com_weldedor_layout_ad_repository_cached_item_row, this)
    }

    fun bind(info: CachedItemInfo) {
        // A winnerPosition of 3 yields " (winner position #3)", and null yields an empty suffix.
        val winnerSuffix =
            info.winnerPosition?.let {
                " (winner position #$it)"
            } ?: ""
        placementIdText.text = info.placementId
        placementNameText.text = "${info.placementName ?: info.placementId}$winnerSuffix"
        priorityBadge.text = "Priority: ${info.priority}"
        networkText.text = "Network: ${info.adNetwork} (${info.mediation})"
        instanceIdText.text = "Instance id: ${info.instanceId}"
        // The first dollar sign is literal text, so an ecpm of 1.5 shows as "Ecpm: $1.50". format
        // uses the default locale, which can change the decimal separator.
        ecpmText.text = "Ecpm: $${"%.2f".format(info.ecpm)}"
    }
}
