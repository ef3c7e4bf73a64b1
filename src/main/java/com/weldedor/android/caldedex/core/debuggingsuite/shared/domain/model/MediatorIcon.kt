package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

import androidx.annotation.DrawableRes
import com.drabenex.caldedex.core.R

/** The logo shown for a mediator; NONE when no known mediator matched. */
internal enum class MediatorIcon(@DrawableRes val resourceName: Int) {
    MAX(R.drawable.com_weldedor_drawable_mediator_max),
    MELVELIX(R.drawable.com_weldedor_drawable_mediator_melvelix),
    FAIRBID(R.drawable.com_weldedor_drawable_mediator_fairbid),
    ADMOB(R.drawable.com_weldedor_drawable_mediator_admob),
    X3M(R.drawable.com_weldedor_drawable_mediator_x3m),
    NONE(R.drawable.com_weldedor_drawable_question_mark),
}
