/*
 * Shows a placement's header card in the detail list: its icon, its placement id and optional
 * name, the mediation and ad network names, a status chip and the time of its latest event. The
 * constructor inflates the layout into the view itself and keeps the child lookups in a holder
 * stored in tag, which show reads on each bind. The time is shown as relative text when it is
 * under a day old and as an absolute date otherwise.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("SetTextI18n")
internal class EventDetailHeaderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * Each child is found once. The !! makes a missing id in the inflated layout fail at
   * construction.
   */
  class EventDetailHeaderViewHolder(val root: EventDetailHeaderView) {
    val image = root.findViewById<ImageView>(R.id.image)!!
    val date = root.findViewById<TextView>(R.id.date)!!
    val statusChip = root.findViewById<TextView>(R.id.statusChip)!!
    val adNetworkName = root.findViewById<TextView>(R.id.adNetwork)!!
    val mediationName = root.findViewById<TextView>(R.id.mediationName)!!
    val placementId = root.findViewById<TextView>(R.id.placementId)!!
    val placementNameContainer = root.findViewById<LinearLayout>(R.id.placementNameContainer)!!
    val placementName = root.findViewById<TextView>(R.id.placementName)!!
  }

  /**
   * Reads back the holder that init stored in tag, so replacing tag elsewhere makes every show
   * call fail on this cast.
   */
  private val viewHolder: EventDetailHeaderViewHolder
    get() = tag as EventDetailHeaderViewHolder

  /**
   * Fallback format for events a day old or older; it uses the device's default time zone and US
   * locale digits.
   */
  private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
  private val uiConfig = ServiceLocator.systemTimeProvider

  init {
    gravity = android.view.Gravity.CENTER_VERTICAL
    orientation = HORIZONTAL
    inflate(context, R.layout.com_weldedor_layout_list_item_detail_header_view, this)
    // The top-rounded background pairs with the history rows below, whose last row gets a
    // bottom-rounded one.
    setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white_top)
    tag = EventDetailHeaderViewHolder(this)
  }

  fun show(ui: EventDetailHeaderUI) {
    if (ui.placementName == null) {
      viewHolder.placementNameContainer.visibility = GONE
    } else {
      viewHolder.placementNameContainer.visibility = VISIBLE
      viewHolder.placementName.text = ui.placementName
    }
    viewHolder.placementId.text = ui.placementId
    // getTimeAgo returns null once the event is a day old, and that is when the absolute date is
    // used instead.
    viewHolder.date.text = getTimeAgo(ui.timestamp, context) ?: dateFormat.format(ui.timestamp)
    viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, ui.iconResId))
    viewHolder.mediationName.text = ui.mediationName
    viewHolder.mediationName.visibility = ui.mediationNameVisibility
    viewHolder.adNetworkName.text = ui.adNetworkName
    viewHolder.adNetworkName.visibility = ui.adNetworkNameVisibility

    // Apply the status chip styling
    TextViewCompat.setTextAppearance(viewHolder.statusChip, ui.chipTextStyle)
    // The chip's text appearance, text and background are all set on every bind, so a reused
    // header never keeps an earlier event's chip.
    viewHolder.statusChip.text = context.getString(ui.chipText)
    viewHolder.statusChip.background = ContextCompat.getDrawable(context, ui.chipBackground)
  }

  /**
   * Picks the unit from the age in milliseconds and rounds down. For example, 45,300 ms gives 45
   * seconds and 125,000 ms gives 2 minutes. The same value serves as both the plural count and the
   * formatted number.
   */
  private fun getTimeAgo(timestamp: Long, context: Context): String? {
    val now = System.currentTimeMillis()
    val diff = now - timestamp
    return when {
      // Ages up to 10 seconds read as a few seconds ago. This includes negative ages from
      // timestamps later than the device clock.
      diff <= 10000 -> {
        context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
      }

      diff in 10000..59999 -> {
        val seconds = (diff / 1000).toInt()
        context.resources.getQuantityString(
          R.plurals.com_weldedor_string_time_plural_seconds_ago,
          seconds,
          seconds
        )
      }

      diff in 60000..3599999 -> {
        val minutes = (diff / (1000 * 60)).toInt()
        context.resources.getQuantityString(
          R.plurals.com_weldedor_string_time_plural_minutes_ago,
          minutes,
          minutes
        )
      }

      // 86,399,999 ms is one millisecond under a day, so this range tops out at 23 hours.
      diff in 3600000..86399999 -> {
        val hours = (diff / (1000 * 60 * 60)).toInt()
        context.resources.getQuantityString(
          R.plurals.com_weldedor_string_time_plural_hours_ago,
          hours,
          hours
        )
      }

      else -> {
        // An age of a day or more yields null, so the caller prints the formatted date instead.
        null
      }
    }
  }
}
