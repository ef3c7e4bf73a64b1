package com.weldedor.android.caldedex.core.internal

/** What an analytics event comes from: an ad's lifecycle, the app, or a plugin; [value] is its name in the batch. */
internal enum class EventSource(val value: String) {
    Ad("ad"),
    App("app"),
    Plugin("plugin"),
}
