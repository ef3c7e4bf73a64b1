/*
 * Shows one placement's events as header and history rows in a list. The adapter is fed by a view
 * model that reads the placement's details within this activity's coroutine scope. The placement
 * id and logo flag arrive as intent extras set by launch. The share menu item asks the view model
 * for share info, and a second collector turns each emitted value into a share action. onDestroy
 * cancels the scope and then clears the view model.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventDetailUI
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventDetailHeaderView
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.adapter.ViewerEventDetailView
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The events of one placement, per ad: a header with the latest event, then its history. */
internal class EventViewerDetailActivity : Activity() {
    private var scope: CoroutineScope? = null
    private var viewModel: EventViewerDetailViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early leaves scope and viewModel null, which the menu handler and onDestroy
        // handle with safe calls.
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(title = R.string.com_weldedor_string_event_viewer_label, showLogo = intent.getBooleanExtra(IS_LOOMIT, false))
        val activityScope = CoroutineScope(CoroutineContextProvider().activityContext.value)
        scope = activityScope
        // A missing placement id becomes the empty string rather than null.
        val detailViewModel = EventViewerDetailViewModel(
            placementId = intent.getStringExtra(PLACEMENT_ID).orEmpty(),
            getPlacementDetails = GetPlacementDetails(ServiceLocator.eventViewerRepository.value, ServiceLocator.placementRepository.value),
            mapper = ViewerEventMapper(ServiceLocator.mediationNetworkMappingService.value),
        )
        viewModel = detailViewModel

        val adapter = DetailAdapter()
        setContentView(ListView(this).apply { this.adapter = adapter })
        // Both collectors run in the activity scope, so they stop when it is cancelled in
        // onDestroy.
        activityScope.launch { detailViewModel.events.collect { adapter.update(it.detailEvents) } }
        // Each value emitted is shared as its toString text.
        activityScope.launch { detailViewModel.shareInfo.collect { share(this@EventViewerDetailActivity, "Event details", it.toString()) } }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    /**
     * Only the share item is handled here; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_share) {
            viewModel?.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onDestroy() {
        scope?.cancel()
        // Runs after the scope is cancelled, so the collectors have stopped before the view model
        // is cleared.
        viewModel?.onCleared()
        super.onDestroy()
    }

    /**
     * A list adapter that holds its own copy of the rows; update replaces them all and asks the
     * list to redraw.
     */
    private class DetailAdapter : BaseAdapter() {
        private val items = ArrayList<EventDetailUI>()

        fun update(details: List<EventDetailUI>) {
            items.clear()
            items.addAll(details)
            notifyDataSetChanged()
        }

        override fun getCount() = items.size

        override fun getItem(position: Int) = items[position]

        override fun getItemId(position: Int) = position.toLong()

        /**
         * There are two view types, header and history, so the list only hands back a recycled
         * view of the row's own kind; getView still checks the class before reusing it.
         */
        override fun getViewTypeCount() = 2

        override fun getItemViewType(position: Int) = if (items[position] is EventDetailHeaderUI) 0 else 1

        /**
         * A convertView of the other kind is not reused; a new view is made instead.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            when (val item = items[position]) {
                is EventDetailHeaderUI ->
                    (convertView as? EventDetailHeaderView ?: EventDetailHeaderView(parent.context)).apply { show(item) }

                is EventDetailHistoryUI ->
                    (convertView as? ViewerEventDetailView ?: ViewerEventDetailView(parent.context)).apply { show(item) }
            }
    }

    companion object {
        private const val IS_LOOMIT = "isLoomit"
        private const val PLACEMENT_ID = "placementId"

        /**
         * Both extras are read back in onCreate under the same keys.
         */
        fun launch(context: Context, placementId: String, isLoomit: Boolean) {
            context.startActivity(
                Intent(context, EventViewerDetailActivity::class.java)
                    .putExtra(PLACEMENT_ID, placementId)
                    .putExtra(IS_LOOMIT, isLoomit),
            )
        }
    }
}
