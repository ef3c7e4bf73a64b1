package io.bidmachine.rendering.internal.deeplinkprocessor

import android.net.Uri
import io.bidmachine.util.appendQueryParametersFrom

// Builds a Play Store inline install link from this URI.
internal fun Uri.toInlineInstallUri(): Uri = Uri.Builder()
    .scheme("https")
    .authority("play.google.com")
    .path("/d")
    .appendQueryParametersFrom(this)
    .build()
