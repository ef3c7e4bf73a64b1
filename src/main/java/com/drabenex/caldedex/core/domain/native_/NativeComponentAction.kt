package com.drabenex.caldedex.core.domain.native_

/** What is done to a component of the app's layout that the rendered ad did not fill. */
enum class NativeComponentAction {
    CLEAR,
    HIDE,
    GONE,
}
