package com.drabenex.caldedex.core.domain.native_

/** The parts of a native ad that an adapter fills. */
enum class NativeComponent {
    TITLE_LABEL,
    BODY_LABEL,
    CALL_TO_ACTION_BUTTON,
    ICON_IMAGE_VIEW,
    AD_BADGE,
    MEDIA_VIEW,
    ADVERTISER_LABEL,
    STORE_LABEL,
    PRICE_LABEL,
    STAR_RATING_VIEW,
    OPTIONS_VIEW,
}
