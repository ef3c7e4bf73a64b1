/*
 * Immutable snapshot of the user identifiers, consent and debug setting shown on screen.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation

import com.drabenex.caldedex.core.api.entities.ConsentInformation

internal data class UserInfoUI(
    val ifa: String,
    val xIfa: String,
    val userId: String,
    val consentInformation: ConsentInformation,
    val debugSetting: String
) {
    companion object {
        private const val NO_DATA = "N/D"
        /**
         * Every string is N/D and both consent fields are null; both contract implementations
         * start from this value.
         */
        internal fun noData() = UserInfoUI(NO_DATA, NO_DATA, NO_DATA, ConsentInformation(null, null), NO_DATA)
    }
}
