/*
 * Turns the user info UI model into a Gson-serializable snapshot for sharing, with each JSON key
 * fixed by SerializedName. Both constructors are private, so instances come only from the from
 * factories.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain

import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import com.google.gson.annotations.SerializedName as c_2

internal class ShareUserInfo private constructor(
	@c_2("xifa")
	val xifa: String?,
	@c_2("userId")
	val userId: String?,
	@c_2("idfa")
	val idfa: String?,
	@c_2("consentInfomation")
	val consentInfomation: ConsentShareInfo?,
	@c_2("debugSetting")
	val debugSetting: String?
) {

	internal class ConsentShareInfo private constructor(
		@c_2("hasUserConsent")
		val hasUserConsent: Boolean?,
		@c_2("doNotSell")
		val doNotSell: Boolean?,
		@c_2("isChildDirected")
		val isChildDirected: Boolean?
	) {

		companion object {
			/**
			 * Returns null when all three consent flags are null, so the snapshot has no consent
			 * object rather than one holding only empty values.
			 */
			fun from(information: ConsentInformation): ConsentShareInfo? =
				if (information.hasUserConsent != null || information.doNotSell != null || information.isChildDirected != null) {
					ConsentShareInfo(
						information.hasUserConsent, information.doNotSell, information.isChildDirected
					)
				} else {
					null
				}
		}
	}

	companion object {
		/**
		 * Arguments are positional, so xIfa fills xifa and ifa fills idfa in constructor order.
		 */
		fun from(ui: UserInfoUI): ShareUserInfo =
			ShareUserInfo(
				ui.xIfa, ui.userId, ui.ifa, ConsentShareInfo.from(ui.consentInformation), ui.debugSetting
			)
	}
}
