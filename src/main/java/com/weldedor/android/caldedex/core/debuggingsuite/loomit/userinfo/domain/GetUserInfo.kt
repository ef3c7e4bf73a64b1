/*
 * Builds a live stream of user and device details for the debugging suite's user info screen. The
 * repository's app details pick the branch: while they are null a single empty placeholder is
 * emitted. Once they are present, each user id update triggers a fresh lookup of both advertising
 * ids, the consent info and a formatted debug-settings line. Because flatMapLatest is used, a new
 * app details value cancels the user id collection started for the previous one.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain

import android.content.Context
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.caldedex.core.internal.AdvertisingIdLogKt
import com.weldedor.android.caldedex.core.internal.AdvertisingIdProvider
import com.weldedor.android.caldedex.core.internal.ConsentInfoSource
import com.weldedor.android.caldedex.core.internal.ReportSource
import com.weldedor.android.caldedex.core.internal.SdkSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal class GetUserInfo(
	private val context: Context,
	private val repository: DebuggingSuiteRepository,
	private val idfaProvider: AdvertisingIdProvider,
	private val xifaProvider: AdvertisingIdLogKt = AdvertisingIdLogKt(),
	private val consentProvider: ConsentInfoSource,
	private val testDeviceProvider: ReportSource,
	private val settingsProvider: SdkSettings
) {

	/**
	 * Builds a one-line summary of test mode, verbose logging and the default test device, e.g.
	 * "Test Mode: true (overridden) | Verbose: false | Test Device: ..." when test is true,
	 * verbose is false and an override is set.
	 */
	private suspend fun debugSetting(): String {
		val testMode = settingsProvider.getConfig().test
		val verbose = settingsProvider.getConfig().verbose
		val testDevice = testDeviceProvider.fetchDefault()

		// A non-null developer override only adds the "(overridden)" suffix; the value shown is
		// still the one read from the SDK config.
		val testModeDisplay = DeveloperSettingsHelper.overrideTestMode?.let { overrideTestMode ->
			"$testMode (overridden)"
		} ?: testMode.toString()

		return "Test Mode: $testModeDisplay | Verbose: $verbose | Test Device: $testDevice"
	}


	fun execute(): Flow<UserInfoUI> =
		repository.appDetails
			.flatMapLatest { appDetails ->
				if (appDetails != null) {
					repository.userId.map { userId ->
						// Resolved on the IO dispatcher
						val xIfa = xifaProvider.retrieveXifa(context)
						val idfa = idfaProvider.fetchAdvertisingId()
						// A null user id is shown as "N/D", so the UI always gets a string.
						val userIdValue = userId ?: "N/D"
						val consent = consentProvider.getConsent()
						val debugSetting = debugSetting()
						UserInfoUI(
							xIfa = xIfa, ifa = idfa, userId = userIdValue, consentInformation = consent,
							debugSetting = debugSetting
						)
					}
				} else {
					flowOf(UserInfoUI.noData())
				}
			}
}
