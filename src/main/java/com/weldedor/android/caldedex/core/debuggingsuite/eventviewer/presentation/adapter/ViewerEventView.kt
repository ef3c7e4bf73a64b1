/*
 * Draws one event row and keeps its "time ago" label current. The constructor inflates the child
 * views and stores a ViewerEventViewHolder in tag, and the viewHolder getter casts tag back on
 * each access, so nothing else may overwrite tag. showEvent fills every child view from the
 * ViewerEventUI. It also replaces the row's single refresh job with one made by itemsFactory,
 * whose callback reformats the date. That job is cancelled when the view is detached, when
 * onViewRecycled is called, or when the row is rebound.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import com.weldedor.android.caldedex.core.internal.Clock2
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Locale

internal class ViewerEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Fixed pattern and locale, used only for events older than about a day.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
    private val viewHolder: ViewerEventViewHolder
        get() = tag as ViewerEventViewHolder

    // Job that refreshes the relative date; cancelled when the view is detached or recycled
    private var detachJob: Job? = null
    /**
     * The clock is taken once, when the view is built; formatTimestamp reads it for the current
     * time.
     */
    private val timeSource: Clock2 = ServiceLocator.systemTimeProvider.value

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // Children must be inflated into this layout before the holder is created below, because
        // the holder looks them up in its constructor.
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white)
        tag = ViewerEventViewHolder(this)
    }

    /**
     * Picks a label from the age in ms, and the first matching branch wins. Ages up to and
     * including 10,000, and negative ages from future timestamps, give "few seconds". An age of
     * 45,000 gives 45 seconds. An age of 150,000 gives 2 minutes, because integer division
     * truncates. An age of 7,200,000 gives 2 hours. An age of 86,400,000 or more gives the
     * absolute date. Each count is used both to choose the plural form and as its format argument.
     */
    fun formatTimestamp(timestamp: Long, context: Context): String {
        val timeAgoMillis = timeSource.now() - timestamp
        return when (timeAgoMillis) {
            in Long.MIN_VALUE.rangeTo(10000) -> context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            in 10000..<60000 -> context.resources.getQuantityString(
                R.plurals.com_weldedor_string_time_plural_seconds_ago,
                (timeAgoMillis / 1000).toInt(),
                (timeAgoMillis / 1000).toInt()
            )

            in 60000..<3600000 -> context.resources.getQuantityString(
                R.plurals.com_weldedor_string_time_plural_minutes_ago,
                (timeAgoMillis / 1000 / 60).toInt(),
                (timeAgoMillis / 1000 / 60).toInt()
            )

            in 3600000..<86400000 -> context.resources.getQuantityString(
                R.plurals.com_weldedor_string_time_plural_hours_ago,
                (timeAgoMillis / 1000 / 60 / 60).toInt(),
                (timeAgoMillis / 1000 / 60 / 60).toInt()
            )

            else -> dateFormat.format(timestamp)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachJob?.cancel()
    }

    /**
     * Only stops the refresh job; the shown texts stay as they are.
     */
    fun onViewRecycled() {
        detachJob?.cancel()
    }

    fun showEvent(ui: ViewerEventUI, itemsFactory: (() -> Unit) -> Job) {
        viewHolder.placementId.text = ui.placementId
        viewHolder.placementId.maxLines = ui.placementIdMaxLines
        when (ui.placementName) {
            null -> viewHolder.placementNameContainer.visibility = View.GONE
            else -> {
                viewHolder.placementNameContainer.visibility = View.VISIBLE
                viewHolder.placementName.text = ui.placementName
            }
        }
        viewHolder.date.text = formatTimestamp(ui.timestamp, context)
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, ui.drawableResId))
        viewHolder.statusChip.text = context.getString(ui.nameResourceId)
        // Cancelling first stops a rebound view from still refreshing with the previous event's
        // timestamp.
        detachJob?.cancel()
        // When and how often this callback runs is up to the factory; each run reformats the date
        // from this same ui.
        detachJob = itemsFactory {
            updateDate(ui)
        }
        viewHolder.mediationName.text = ui.mediationName
        viewHolder.mediationName.visibility = ui.mediationNameVisibility
        viewHolder.adNetworkName.text = ui.adNetworkName
        viewHolder.adNetworkName.visibility = ui.adNetworkNameVisibility
        TextViewCompat.setTextAppearance(viewHolder.statusChip, ui.style)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, ui.chipBackground)
    }

    private fun updateDate(ui: ViewerEventUI) {
        viewHolder.date.text = formatTimestamp(ui.timestamp, context)
    }

    /**
     * Each lookup uses !!, so construction throws if the inflated layout lacks any of these ids.
     */
    class ViewerEventViewHolder(val root: ViewerEventView) {
        val placementId: TextView = root.findViewById<TextView>(R.id.placementId)!!
        val date: TextView = root.findViewById<TextView>(R.id.date)!!
        val image: ImageView = root.findViewById<ImageView>(R.id.image)!!
        val statusChip: TextView = root.findViewById<TextView>(R.id.statusChip)!!
        val mediationName: TextView = root.findViewById<TextView>(R.id.mediationName)!!
        val adNetworkName: TextView = root.findViewById<TextView>(R.id.adNetwork)!!
        val placementName: TextView = root.findViewById<TextView>(R.id.placementName)!!
        val placementNameContainer: LinearLayout = root.findViewById<LinearLayout>(R.id.placementNameContainer)!!
    }
}
