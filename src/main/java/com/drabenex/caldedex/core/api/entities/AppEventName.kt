package com.drabenex.caldedex.core.api.entities

/** The standard app event names; value is the name an event is tracked under. */
enum class AppEventName(val value: String) {
    AchieveLevel("achieve_level"),
}
