/*
 * Renders one row of a placement's event history: its number, event name, dividers, background and
 * the ad instances listed for that event. The holder is built once in init, kept in tag and read
 * back on each show call. Every bind resets all children from the EventDetailHistoryUI, so a
 * reused view carries nothing over from its previous row.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toPx

@SuppressLint("SetTextI18n")
internal class ViewerEventDetailView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * Child lookups are done once; a missing id in the inflated layout throws at construction
   * through !!.
   */
  class ViewerEventViewDetailHolder(val root: ViewerEventDetailView) {
    val topDivider = root.findViewById<View>(R.id.topDivider)!!
    val container = root.findViewById<View>(R.id.container)!!
    val eventNumber = root.findViewById<TextView>(R.id.eventNumber)!!
    val bottomDivider = root.findViewById<View>(R.id.bottomDivider)!!
    val eventName = root.findViewById<TextView>(R.id.eventName)!!
    val dashedLine = root.findViewById<View>(R.id.dashedLine)!!
    val instancesContainer = root.findViewById<LinearLayout>(R.id.instancesContainer)!!
  }

  private val viewHolder: ViewerEventViewDetailHolder
    get() = tag as ViewerEventViewDetailHolder

  /**
   * Both paddings are computed once per view by passing 24 and 16 through toPx, then reused on
   * every bind.
   */
  private val sidePadding = 24.toPx()
  private val bottomPadding = 16.toPx()

  init {
    orientation = VERTICAL
    inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event_detail, this)
    tag = ViewerEventViewDetailHolder(this)
  }

  fun show(ui: EventDetailHistoryUI) {
    viewHolder.container.background = ContextCompat.getDrawable(context, ui.backgroundResId)
    viewHolder.eventNumber.text = ui.eventNumber.toString()
    viewHolder.bottomDivider.visibility = ui.bottomDividerVisibility
    viewHolder.eventName.text = ui.eventName
    viewHolder.topDivider.visibility = ui.topDividerVisibility
    // Rows with a dashed line lead into the next row and get no bottom padding. The last row
    // instead gets bottomPadding to close the card.
    if (ui.showDashedLine) {
      viewHolder.dashedLine.visibility = VISIBLE
      viewHolder.container.setPadding(sidePadding, 0, sidePadding, 0)
    } else {
      viewHolder.dashedLine.visibility = GONE
      viewHolder.container.setPadding(sidePadding, 0, sidePadding, bottomPadding)
    }

    val instances = ui.instancesDetail
    // Cleared first because show may run again on the same view; without this, instance views from
    // the previous event would pile up.
    viewHolder.instancesContainer.removeAllViews()
    // An event without timed instances hides the container and skips the loop.
    if (instances.isEmpty()) {
      viewHolder.instancesContainer.visibility = GONE
      return
    }
    viewHolder.instancesContainer.visibility = VISIBLE
    instances.forEach {
      // A new ViewerEventInstanceView is created for each instance on every bind rather than being
      // reused.
      val view = ViewerEventInstanceView(context)
      view.show(it)
      viewHolder.instancesContainer.addView(view)
    }
  }
}
