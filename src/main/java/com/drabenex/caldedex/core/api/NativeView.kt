package com.drabenex.caldedex.core.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** The app's layout for a native ad: its root and the views an adapter fills, each optional. */
class NativeView(
    val root: ViewGroup,
    val title: TextView? = null,
    val body: TextView? = null,
    val callToAction: Button? = null,
    val icon: ImageView? = null,
    val adBadge: View? = null,
    val media: FrameLayout? = null,
    val advertiser: TextView? = null,
    val store: TextView? = null,
    val price: TextView? = null,
    val starRating: FrameLayout? = null,
    val options: FrameLayout? = null,
)
