/*
 * Renders one event instance as a horizontal row. The row's layout is inflated into this view when
 * it is built. show() looks up each child view by id and fills it, so the same view can be shown
 * again with a different ViewerEventInstanceUI.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI
import com.weldedor.android.caldedex.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.caldedex.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toPx

internal class ViewerEventInstanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which is where the findViewById calls in show() find them.
        View.inflate(context, R.layout.com_weldedor_layout_viewer_event_instance_view, this)
        // Only top and bottom padding is set, at 4.toPx() each; left and right stay zero.
        setPadding(0, 4.toPx(), 0, 4.toPx())
    }

    fun show(instance: ViewerEventInstanceUI) {
        // Example: mediationName "A" with adNetworkName "B" gives "A - B", while an empty
        // adNetworkName gives just "A" with no separator.
        val title = buildString {
            append(instance.mediationName)
            if (instance.adNetworkName.isNotEmpty()) {
                append(" - ")
                append(instance.adNetworkName)
            }
        }

        findViewById<RemoteImageView>(R.id.networkImage)!!.setNetworkImageUrlByName(instance.imageName)
        findViewById<TextView>(R.id.networkName)!!.text = title
        findViewById<TextView>(R.id.ecpm)!!.text =
            context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
        findViewById<TextView>(R.id.statusChip)!!.text = instance.statusText
        // statusColor is used as a color resource id and resolved through the context.
        findViewById<TextView>(R.id.statusChip)!!.setTextColor(
            ContextCompat.getColor(context, instance.statusColor)
        )
    }
}
