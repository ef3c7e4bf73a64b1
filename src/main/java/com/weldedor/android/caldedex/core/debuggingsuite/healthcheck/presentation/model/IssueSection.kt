package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

/** One severity's issues on the health check screen, which the user folds and unfolds. */
data class IssueSection internal constructor(
    val type: Type,
    internal val issues: List<SdkIssue>,
    val isExpanded: Boolean,
) {
    /** A section without issues is not shown. */
    val isVisible: Boolean get() = issues.isNotEmpty()

    enum class Type {
        BLOCKING,
        RECOMMENDED,
        INFORMATIVE,
    }

    companion object {
        fun empty(type: Type) = IssueSection(type, emptyList(), isExpanded = true)
    }
}
