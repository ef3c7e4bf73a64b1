/*
 * Shows the latest event of each placement in a list view, once the SDK is initialized. The events
 * are mapped for display and fed to the adapter from a coroutine scope tied to this activity.
 * Tapping a row opens the detail screen for that placement and passes the same logo flag on. The
 * scope is made in onCreate and cancelled in onDestroy, which stops the row tickers and the event
 * collection.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * The event viewer: the latest event of each placement, newest first; a row opens the events of
 * its placement.
 */
internal class EventViewerActivity : Activity() {
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here happens before any scope is made, so onDestroy then finds a null scope.
        if (!checkSdkInitializedOrFinish()) return
        // The logo flag comes from the launching intent and is passed on to the detail screen.
        val isLoomit = intent.getBooleanExtra(IS_LOOMIT, false)
        configureActionBar(title = R.string.com_weldedor_string_event_viewer_label, showLogo = isLoomit)
        val activityScope = CoroutineScope(CoroutineContextProvider().activityContext.value)
        scope = activityScope

        // Each row refreshes its relative date every second until it is recycled or detached.
        val adapter = EventViewerAdapter(
            itemsFactory = { onFinish -> activityScope.launch { tickerFlow(1.seconds, 1.seconds).collect { onFinish() } } },
            onEventClick = { event -> EventViewerDetailActivity.launch(this, event.placementId, isLoomit) },
        )
        setContentView(ListView(this).apply { this.adapter = adapter })

        // The mapper is built once and reused for every emitted list.
        val mapper = ViewerEventMapper(ServiceLocator.mediationNetworkMappingService.value)
        // Each list the flow emits replaces the adapter's data.
        activityScope.launch {
            GetLatestEvents(ServiceLocator.eventViewerRepository.value, ServiceLocator.placementRepository.value)
                .execute()
                .map { mapper.toUI(it) }
                .collect { adapter.updateData(it) }
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops the collection and every row ticker launched in it.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val IS_LOOMIT = "isLoomit"

        /**
         * Starts the viewer from the given context; the flag decides whether the action bar shows
         * the logo.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            CaldeDexLogger.info(Category.debuggingSuite) { "Creating EventViewerActivity... isLoomit: $isLoomit" }
            context.startActivity(Intent(context, EventViewerActivity::class.java).putExtra(IS_LOOMIT, isLoomit))
        }
    }
}
