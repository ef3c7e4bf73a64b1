/*
 * Flattens a list of ConfigInfo sections into one RecyclerView list of header rows and cached-item
 * rows, and lets each section be collapsed. updateData rebuilds the flat items list from the
 * configs. It adds a section's cached items only when that section's index is absent from
 * collapsedSections. Toggling a header flips that index and calls updateData again, with the
 * configs recovered from the current headers. Header rows pass their action clicks to the four
 * public callbacks along with the section's ConfigInfo, while item rows only display data.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.CachedItemInfo
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.view.component.AdRepositoryCachedItemRowView
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.view.component.AdRepositoryConfigSectionHeaderView

class AdRepositoryInspectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Header carries the position of its config in the list given to updateData, and that position
     * is the key used for collapse state.
     */
    sealed class AdapterItem {
        data class Header(
            val config: ConfigInfo,
            val sectionIndex: Int,
        ) : AdapterItem()

        data class Item(
            val cachedItem: CachedItemInfo,
        ) : AdapterItem()
    }

    private val items = mutableListOf<AdapterItem>()

    // Indexes of the sections whose cached items are hidden
    private val collapsedSections = mutableSetOf<Int>()

    var onInfoClick: ((ConfigInfo) -> Unit)? = null
    var onPopClick: ((ConfigInfo) -> Unit)? = null
    var onEditClick: ((ConfigInfo) -> Unit)? = null
    var onShowClick: ((ConfigInfo) -> Unit)? = null

    /**
     * The numbers 0 and 1 must match the cases in onCreateViewHolder, which builds the holder type
     * that onBindViewHolder later casts to.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is AdapterItem.Header -> 0
        is AdapterItem.Item -> 1
    }

    override fun onCreateViewHolder(
        group: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder = when (viewType) {
        0 -> HeaderViewHolder(AdRepositoryConfigSectionHeaderView(group.context))
        1 -> ItemViewHolder(AdRepositoryCachedItemRowView(group.context))
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The lambdas capture this Header and read the adapter's callback fields only when
        // clicked, so callbacks assigned after binding still take effect.
        when (val item = items[position]) {
            is AdapterItem.Header -> (holder as HeaderViewHolder).bind(
                config = item.config,
                collapsed = collapsedSections.contains(item.sectionIndex),
                onToggle = { toggleSection(item) },
                onInfoClick = { dispatchInfoClick(item) },
                onPopClick = { dispatchPopClick(item) },
                onEditClick = { dispatchEditClick(item) },
                onShowClick = { dispatchShowClick(item) },
            )

            is AdapterItem.Item -> (holder as ItemViewHolder).bind(item.cachedItem)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Collapse state is keyed by position, so a collapsed index stays collapsed even when a new
     * list puts a different config there. For example, two configs with 2 and 3 cached items and
     * index 1 collapsed give 4 rows: header, item, item, header.
     */
    fun updateData(list: List<ConfigInfo>) {
        items.clear()
        list.forEachIndexed { index, config ->
            items.add(AdapterItem.Header(config, index))
            if (!collapsedSections.contains(index)) {
                config.cachedItems.forEach { cachedItem ->
                    items.add(AdapterItem.Item(cachedItem))
                }
            }
        }
        // Every row is rebound, because collapsing or new data can change the number and kind of
        // rows anywhere in the list.
        notifyDataSetChanged()
    }

    // Flips the collapsed state of the section and rebuilds the list from the current headers
    private fun toggleSection(item: AdapterItem.Header) {
        val currentlyCollapsed = collapsedSections.contains(item.sectionIndex)
        if (currentlyCollapsed) {
            collapsedSections.remove(item.sectionIndex)
        } else {
            collapsedSections.add(item.sectionIndex)
        }
        // updateData adds a header for every config, whether collapsed or not, so these headers
        // give back the last list in its original order.
        updateData(items.filterIsInstance<AdapterItem.Header>().map { it.config })
    }

    /**
     * A null callback makes the click do nothing, and the same holds for the three dispatch
     * methods below.
     */
    private fun dispatchInfoClick(item: AdapterItem.Header) {
        onInfoClick?.invoke(item.config)
    }

    private fun dispatchPopClick(item: AdapterItem.Header) {
        onPopClick?.invoke(item.config)
    }

    private fun dispatchEditClick(item: AdapterItem.Header) {
        onEditClick?.invoke(item.config)
    }

    private fun dispatchShowClick(item: AdapterItem.Header) {
        onShowClick?.invoke(item.config)
    }

    class HeaderViewHolder(val headerView: AdRepositoryConfigSectionHeaderView) : RecyclerView.ViewHolder(headerView) {
        fun bind(
            config: ConfigInfo,
            collapsed: Boolean,
            onToggle: () -> Unit,
            onInfoClick: () -> Unit,
            onPopClick: () -> Unit,
            onEditClick: () -> Unit,
            onShowClick: () -> Unit,
        ) {
            headerView.bind(config, collapsed, onToggle, onInfoClick, onPopClick, onEditClick, onShowClick)
        }
    }

    class ItemViewHolder(val itemRowView: AdRepositoryCachedItemRowView) : RecyclerView.ViewHolder(itemRowView) {
        fun bind(cachedItem: CachedItemInfo) {
            itemRowView.bind(cachedItem)
        }
    }

    companion object
}
