package com.drabenex.caldedex.core.domain.native_

import androidx.annotation.LayoutRes

/** The app's layout for its native ads, and the ids of the views in it that show each component. */
data class NativeLayout(@LayoutRes val layoutId: Int, val tags: NativeViewTags)
