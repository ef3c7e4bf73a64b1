/*
 * Builds the header row of one config section. It inflates its layout into itself once, and bind
 * sets the title, a count badge colored against the config's cache limits, the collapse arrow and
 * the click handlers. The adapter reuses this view for different sections, so bind overwrites
 * every text, style, enabled state and listener it touches on each call.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.caldedex.core.internal.AdCacheType
import com.weldedor.android.caldedex.core.internal.AdFormatUtils

class AdRepositoryConfigSectionHeaderView(context: Context) : LinearLayout(context) {
    /**
     * These getters look up their views on each access and depend on the inflate in init having
     * run first.
     */
    private val collapseIcon: TextView get() = findViewById(R.id.collapseIcon)
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val countBadge: TextView get() = findViewById(R.id.countBadge)
    private val headerRow: LinearLayout get() = findViewById(R.id.headerRow)
    private val infoButton: TextView get() = findViewById(R.id.infoButton)
    private val popButton: Button get() = findViewById(R.id.popButton)
    private val editButton: Button get() = findViewById(R.id.editButton)
    private val showButton: Button get() = findViewById(R.id.showButton)

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.com_weldedor_layout_ad_repository_config_section_header, this)
    }

    fun bind(
        config: ConfigInfo,
        collapsed: Boolean,
        onToggle: () -> Unit,
        onInfoClick: () -> Unit,
        onPopClick: () -> Unit,
        onEditClick: () -> Unit,
        onShowClick: () -> Unit,
    ) {
        titleText.text = AdFormatUtils.toLabel(config.type)
        // Badge color: red below the minimum, green at or above the maximum, yellow in between
        if (config.cacheCount < config.minCache) {
            countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Red)
            countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_red)
        } else if (config.cacheCount >= config.maxCache) {
            countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Green)
            countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_green)
        } else {
            countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Yellow)
            countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_yellow)
        }
        countBadge.text = config.cacheCount.toString()
        collapseIcon.text = if (collapsed) "▶" else "▼"

        // Each new listener replaces the one set by the previous bind, so clicks always reach the
        // section this view was last bound to.
        headerRow.setOnClickListener { onToggle() }
        infoButton.setOnClickListener { onInfoClick() }
        popButton.setOnClickListener { onPopClick() }
        editButton.setOnClickListener { onEditClick() }
        showButton.setOnClickListener { onShowClick() }
        // Show is clickable only for configs whose type is AdCacheType.PlacementKey, and every
        // other type leaves it disabled.
        showButton.isEnabled = config.type is AdCacheType.PlacementKey
    }
}
