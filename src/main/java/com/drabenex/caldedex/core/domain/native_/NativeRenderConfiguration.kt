/*
 * Bundles a NativeLayout with a list of NativeOption entries, using a shared default list when no
 * options are passed.
 */
package com.drabenex.caldedex.core.domain.native_

internal data class NativeRenderConfiguration(
    val layout: NativeLayout,
    val options: List<NativeOption> = DEFAULT_OPTIONS
) {
    companion object {
        /**
         * Seven defaults: every label and the call-to-action button get CLEAR, and the star rating
         * view alone gets HIDE; the icon, media and options views have no entry here.
         */
        val DEFAULT_OPTIONS = listOf(
            NativeOption.Unavailable(NativeComponent.TITLE_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.BODY_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.ADVERTISER_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.CALL_TO_ACTION_BUTTON, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.STAR_RATING_VIEW, NativeComponentAction.HIDE),
            NativeOption.Unavailable(NativeComponent.STORE_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.PRICE_LABEL, NativeComponentAction.CLEAR)
        )
    }
}
