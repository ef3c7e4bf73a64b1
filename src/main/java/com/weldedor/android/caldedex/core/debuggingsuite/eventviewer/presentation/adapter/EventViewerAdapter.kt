/*
 * Feeds a list of ViewerEventUI items to an AdapterView and draws each row with a ViewerEventView.
 * updateData replaces the whole list and asks the view to redraw. getView reuses a recycled row
 * when it is a ViewerEventView and otherwise inflates a new one. It then binds the item, passes on
 * itemsFactory so the row can start its own date-refresh job, and sends clicks to onEventClick.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

internal class EventViewerAdapter(
    private val itemsFactory: (onFinishCallback: () -> Unit) -> Job,
    private val onEventClick: (ViewerEventUI) -> Unit,
) : BaseAdapter() {

    private val items = ArrayList<ViewerEventUI>()

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    /**
     * Ids come from the item's hashCode, so items with equal hash codes get the same id.
     */
    override fun getItemId(position: Int) = getItem(position).hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (convertView as? ViewerEventView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_list_item_ad_event, parent, false) as ViewerEventView).apply {
            showEvent(getItem(position), itemsFactory)
            setOnClickListener {
                // The item is looked up again when the click happens, not when the row is bound,
                // so it reflects the list as it stands at click time.
                onEventClick(getItem(position))
            }
        }
    }

    fun updateData(viewerEvents: List<ViewerEventUI>) {
        items.clear()
        items.addAll(viewerEvents)
        notifyDataSetChanged()
    }
}
