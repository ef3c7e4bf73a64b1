/*
 * Pairs a documentation link's title with its URL as a Java-serializable data class.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

internal data class DocumentationLinkUI(
    val title: String,
    val url: String
) : Serializable
