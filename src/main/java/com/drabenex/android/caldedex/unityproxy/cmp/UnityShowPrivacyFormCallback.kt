package com.drabenex.android.caldedex.unityproxy.cmp

/** The game's callback of the privacy form: the error's reason, or null once the form finished; Unity hands in its C# implementation. */
interface UnityShowPrivacyFormCallback {
    fun onComplete(reason: String?)
}
