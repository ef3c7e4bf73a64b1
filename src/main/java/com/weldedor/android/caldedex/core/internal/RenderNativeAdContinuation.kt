/*
 * Renders a native ad through the renderer's adapter. On success it adjusts the publisher's own
 * view for components the adapter did not supply, then attaches the adapter's ad view to the
 * container. On adapter failure it converts the error to a NativeShowError, reports it and returns
 * it, leaving the container untouched. The success branch returns the same NativeAdapterView the
 * adapter produced.
 */
package com.weldedor.android.caldedex.core.internal

import android.view.View
import android.view.ViewGroup
import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapterView
import com.drabenex.caldedex.core.domain.native_.NativeComponent
import com.drabenex.caldedex.core.domain.native_.NativeComponentAction
import com.drabenex.caldedex.core.domain.native_.NativeComponentActions
import com.drabenex.caldedex.core.domain.native_.NativeOption
import com.drabenex.caldedex.core.domain.native_.NativeShowError
import com.drabenex.caldedex.core.domain.native_.NativeShowErrorMapper

internal suspend fun NativeAdRenderer.renderNativeAd(
    view: NativeView,
    adMarkup: String,
    options: List<NativeOption>,
    container: ViewGroup,
): Either<NativeShowError, NativeAdapterView> {
    val result = adapter.render(
        view,
        adMarkup,
    )

    return when (result) {
        is Either.Success -> {
            val nativeAdapterView = result.value
            // Only Unavailable options act, and only when their component is missing from
            // availableComponents; e.g. Unavailable(TITLE_LABEL, HIDE) with TITLE_LABEL absent
            // applies HIDE to view.title, while with it present nothing happens.
            options.forEach { option ->
                when (option) {
                    is NativeOption.Unavailable ->
                        if (option.component !in nativeAdapterView.availableComponents) {
                            when (option.component) {
                                NativeComponent.AD_BADGE -> Unit // Not using it
                                NativeComponent.TITLE_LABEL ->
                                    NativeComponentActions.apply(option.action, view.title)

                                NativeComponent.BODY_LABEL ->
                                    NativeComponentActions.apply(option.action, view.body)

                                NativeComponent.ADVERTISER_LABEL ->
                                    NativeComponentActions.apply(option.action, view.advertiser)

                                // The icon and call-to-action cases are handled inline rather than
                                // through NativeComponentActions: CLEAR drops the drawable or the
                                // button text, HIDE makes the view INVISIBLE so it keeps its
                                // layout space, and GONE removes it from layout; a null view is
                                // skipped by the safe call.
                                NativeComponent.ICON_IMAGE_VIEW -> {
                                    val icon = view.icon
                                    when (option.action) {
                                        NativeComponentAction.CLEAR -> icon?.setImageDrawable(null)
                                        NativeComponentAction.HIDE -> icon?.visibility = View.INVISIBLE
                                        NativeComponentAction.GONE -> icon?.visibility = View.GONE
                                    }
                                }

                                NativeComponent.OPTIONS_VIEW ->
                                    NativeComponentActions.apply(option.action, view.options)

                                NativeComponent.MEDIA_VIEW ->
                                    NativeComponentActions.apply(option.action, view.media)

                                // Same three actions as the icon, applied to the button's text and
                                // visibility.
                                NativeComponent.CALL_TO_ACTION_BUTTON -> {
                                    val button = view.callToAction
                                    when (option.action) {
                                        NativeComponentAction.CLEAR -> button?.text = ""
                                        NativeComponentAction.HIDE -> button?.visibility = View.INVISIBLE
                                        NativeComponentAction.GONE -> button?.visibility = View.GONE
                                    }
                                }

                                NativeComponent.STAR_RATING_VIEW ->
                                    NativeComponentActions.apply(option.action, view.starRating)

                                NativeComponent.STORE_LABEL ->
                                    NativeComponentActions.apply(option.action, view.store)

                                NativeComponent.PRICE_LABEL ->
                                    NativeComponentActions.apply(option.action, view.price)
                            }
                        }
                }
            }
            // Added with MATCH_PARENT in both directions, so the ad view fills the container; this
            // runs after the option adjustments and only on success.
            container.addView(
                nativeAdapterView.nativeAdView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            success(nativeAdapterView)
        }

        is Either.Error -> {
            // Blocked maps to the shared NativeShowError.Blocked instance; ShowFailed keeps the
            // adapter's own code.
            val showError = when (val adapterError = result.error) {
                is AdapterShowError.Blocked -> NativeShowError.Blocked.INSTANCE
                is AdapterShowError.ShowFailed -> NativeShowError.FailedToShow(adapterError.adapterCode)
            }
            // Reported in its show-error form before the native error is returned to the caller.
            errorReporter.report(NativeShowErrorMapper.toShowError(showError))
            error(showError)
        }
    }
}
