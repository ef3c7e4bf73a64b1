/*
 * Lets JavaScript in a WebView read SDK configuration and app, user, device, consent and session
 * data, and sends page events back. Scripts call the @JavascriptInterface methods by name.
 * getConfig and getParameter map a string key to one of the injected providers and return the
 * value as a string, or null with a warning for an unknown key. The remaining methods read from
 * the bridge's viewModel or send events to it. Nothing is cached here, so every call reads the
 * providers at that moment.
 */
package com.braviria.internal

import android.webkit.JavascriptInterface
import com.braviria.BraviriaParams
import org.json.JSONException
import org.json.JSONObject

/**
 * Each constructor dependency backs a group of keys in getConfig or getParameter. BuildInfo
 * supplies the mediation* keys.
 */
internal class AptEnvJsBridge(
    private val params: BraviriaParams,
    private val config: AppConfig,
    private val mediationSettings: BuildInfo,
    private val appInfo: AppInfo,
    private val userInfo: UserInfo,
    private val consentManager: ConsentManager,
    private val deviceInfo: DeviceInfoProvider,
    private val networkStatsProvider: NetworkStatsProvider,
    private val sessionManager: SessionManager,
) : WebViewBridge("APTEnvAndroid", "APTEnv") {
    /**
     * These builders run inside the logger lambdas, so each call site passes a closure rather than
     * a string it has already built.
     */
    private companion object {

        fun debugMessage(message: String) = "[APTEnv] debug: $message"
        fun unknownConfigKeyMessage(key: String) = "APTEnv#getConfig unknown key: $key"
        fun unknownParameterMessage(key: String) = "APTEnv#getParameter unknown key: $key"
    }

    @JavascriptInterface
    fun debug(msg: String, timestamp: Long) {
        // A timestamp of zero or below is replaced with the current wall-clock time. For example,
        // debug("x", -1) logs at System.currentTimeMillis().
        val time = if (timestamp > 0) {
            timestamp
        } else {
            System.currentTimeMillis()
        }
        Logger2.ADS.d(time) { debugMessage(msg) }
    }

    /**
     * Remote-backed keys fall back to a fixed default when remoteConfig or its field is null. With
     * no remote config, "eventsMaxRetries" yields 100, which toString turns into "100". Booleans
     * become "true" or "false", and timeouts are Long values such as "120000". Keys without ?:
     * pass the local config value through unchanged. The trailing ?.toString() keeps a null branch
     * null rather than turning it into the text "null".
     */
    @JavascriptInterface
    fun getConfig(name: String): String? = when (name) {
        "adCacheFileRequestRetries" -> config.remoteConfig?.downloadMaxRetries ?: 4
        "adCacheFileRequestTimeout" -> config.remoteConfig?.downloadTimeout ?: 120000L
        "apiHost" -> config.namespace
        "apiUrlPrefix" -> config.urlPrefix
        "backgroundUrlTimeout" -> config.remoteConfig?.urlTimeout ?: 60000L
        "debugEnabled" -> config.debug
        "debugRemoteEnabled" -> config.remoteConfig?.debugRemote ?: false
        "eventsBackgroundUrlErrorsEnabled" -> config.remoteConfig?.eventsBackgroundUrlErrorsEnabled ?: false
        "eventsErrorServerCallEnabled" -> config.remoteConfig?.eventsErrorServerCallEnabled ?: false
        "eventsIsViewEnabled" -> config.remoteConfig?.eventsIsViewEnabled ?: false
        "eventsMaxRetries" -> config.remoteConfig?.eventsMaxRetries ?: 100
        "eventsRetryTimeout" -> config.remoteConfig?.eventsRetryTimeout ?: 120000L
        "eventsTemplateReadyTimeout" -> config.eventsTemplateReadyTimeout
        "eventsTimeout" -> config.remoteConfig?.eventsTimeout ?: 60000L
        "prefetchFileRequestRetries" -> config.remoteConfig?.prefetchFileRequestRetries ?: 2
        "prefetchFileRequestTimeout" -> config.remoteConfig?.prefetchFileRequestTimeout ?: 60000L
        "prefetchTimeout" -> config.prefetchTimeout
        "sessionTimeout" -> config.sessionTimeout
        else -> {
            // Unrecognised keys are logged at warn level and return null to the script instead of
            // throwing.
            Logger2.ADS.w { unknownConfigKeyMessage(name) }
            null
        }
    }?.toString()

    /**
     * Works like getConfig over app, user, device, consent, session and identifier data. Every
     * value goes through toString, so numbers and booleans reach JS as text. A null, such as the
     * lastAd* keys when sessionManager.lastAdShow is null, stays null. The env* keys read
     * IAB-named entries from consentManager.sdkPrefs, and envTcfConsentString falls back from
     * IABTCF_TCString to IABConsent_ConsentString. deviceMrgsId prefers params.mrgsDeviceId over
     * the provider's last id. Values such as deviceFreeRam or deviceSystemVolume are read per
     * call, so repeated calls can differ.
     */
    @JavascriptInterface
    fun getParameter(name: String): String? = when (name) {
        "appBuild" -> appInfo.build.value
        "appBundle" -> appInfo.bundle.value
        "appConsentString" -> params.consentString
        "appGppConsentString" -> params.gppConsentString
        "appGppSectionsApplies" -> params.gppSectionsApplies
        "appInstallTimestamp" -> appInfo.installTimeSeconds
        "appInstallerName" -> appInfo.installer.value
        "appIsAgeRestrictedUser" -> (
                params.isAgeRestrictedUser
                )

        "idAppInstance" -> appInfo.appInstance.value
        "appUserEmail" -> userInfo.email
        "idAppUserMyGames" -> userInfo.getMyGamesId()
        "appVersion" -> appInfo.version.value
        "deviceAndroidId" -> params.deviceAndroidId
        "deviceCellConnectionType" -> deviceInfo.getNetworkType()
        "deviceConnectionType" -> deviceInfo.getConnectionType()
        "deviceCountryGms" -> deviceInfo.googleStore.country
        "deviceCodename" -> deviceInfo.deviceCodeName
        "deviceFreeAppRam" -> appInfo.freeAppMemory()
        "deviceFreeRam" -> deviceInfo.freeMemory()
        "deviceImei" -> params.deviceImei
        "deviceIsRooted" -> deviceInfo.isRooted
        "deviceMac" -> params.deviceMac
        "deviceManufacturer" -> deviceInfo.manufacturer
        "deviceMaxRam" -> deviceInfo.totalMemory
        "deviceModel" -> deviceInfo.deviceModel
        "deviceOperatorName" -> deviceInfo.networkOperatorName
        "deviceOperatorPlmn" -> deviceInfo.networkOperatorPlmn
        "deviceScreenDensity" -> deviceInfo.screenDensity
        "deviceScreenHeight" -> deviceInfo.screenHeight
        "deviceScreenWidth" -> deviceInfo.screenWidth
        "deviceScreenOrientation" -> deviceInfo.getScreenOrientation()
        "deviceSystemVolume" -> deviceInfo.getVolumePercent()
        "deviceUiMode" -> deviceInfo.getUiModeType()
        "deviceUserAgent" -> deviceInfo.getUserAgent()
        "deviceHasTouchscreen" -> deviceInfo.hasTouchscreen
        "webviewEnabled" -> deviceInfo.isWebViewAvailable()
        "envTcfConsentString" -> consentManager.sdkPrefs.getString("IABTCF_TCString", null) ?: consentManager.sdkPrefs.getString("IABConsent_ConsentString", null)
        "envGppConsentString" -> consentManager.sdkPrefs.getString("IABGPP_HDR_GppString", null)
        "envUsPrivacyConsentString" -> consentManager.sdkPrefs.getString("IABUSPrivacy_String", null)
        "envTcfGdprApplies" -> consentManager.tcfGdprApplies
        "envGppSectionsApplies" -> consentManager.sdkPrefs.getString("IABGPP_GppSID", null)
        "mediationTcfGdprApplies" -> mediationSettings.tcfGdprApplies
        "mediationIsAgeRestrictedUser" -> mediationSettings.ageRestrictedUser
        "mediationUsPrivacyConsentString" -> mediationSettings.usPrivacyConsentString
        "mediationConsentString" -> mediationSettings.consentString
        "osLang" -> deviceInfo.language
        "osName" -> deviceInfo.os
        "osTimezone" -> deviceInfo.timezoneOffset
        "osVersion" -> deviceInfo.androidVersion
        "tsLastClient" -> networkStatsProvider.lastClient
        "tsLastServer" -> networkStatsProvider.lastServer
        "appLang" -> appInfo.language.value
        "idAppUser" -> userInfo.id
        "sdkVersion" -> "0.2.3"
        "sdkVersionCode" -> 14
        "idSession" -> sessionManager.session.id
        "sessionStart" -> sessionManager.session.startTimestamp
        "sessionAdsShown" -> sessionManager.session.adsShown
        "sessionAdsErrors" -> sessionManager.session.adsErrors
        "sessionAdsMaxPrice" -> sessionManager.session.adsMaxPrice
        "sessionAdsAvgPrice" -> sessionManager.session.adsAvgPrice
        "lastAdTs" -> sessionManager.lastAdShow?.timestamp
        "lastAdNetworkName" -> sessionManager.lastAdShow?.networkName
        "lastAdCustomSdkNetworkName" -> sessionManager.lastAdShow?.customSdkNetworkName
        "lastAdPrecision" -> sessionManager.lastAdShow?.precision
        "lastAdPrice" -> sessionManager.lastAdShow?.price
        "deviceAfid" -> deviceInfo.idProviders.getLastId(IdType.AFID)
        "deviceAmid" -> deviceInfo.getLastId("deviceAmid")
        "deviceAsid" -> deviceInfo.idProviders.getLastId(IdType.ASID)
        "deviceGaid" -> deviceInfo.idProviders.getLastId(IdType.GAID)
        "deviceOaid" -> deviceInfo.idProviders.getLastId(IdType.OAID)
        "deviceOdid" -> deviceInfo.idProviders.getLastId(IdType.ODID)
        "deviceHasAf" -> deviceInfo.idProviders.isProviderAvailable(
            IdType.AFID
        )

        "deviceHasGms" -> deviceInfo.idProviders.isProviderAvailable(
            IdType.GAID
        )

        "deviceHasHms" -> deviceInfo.idProviders.isProviderAvailable(
            IdType.OAID
        )

        "deviceMrgsId" -> deviceInfo.params.mrgsDeviceId ?: deviceInfo.idProviders
            .getLastId(IdType.MRGS_DEVICE_ID)

        // Without a provider, ad tracking is reported as limited
        "appLatStatus" -> deviceInfo.idProviders.getProvider(IdType.GAID)
            ?.isLimitAdTracking ?: true

        "appLatStatusAf" -> deviceInfo.idProviders.getProvider(IdType.AFID)
            ?.isLimitAdTracking ?: true

        "appLatStatusHms" -> deviceInfo.idProviders.getProvider(IdType.OAID)
            ?.isLimitAdTracking ?: true

        "appTcfConsentString" -> params.tcfConsentString
        "appTcfGdprApplies" -> params.tcfGdprApplies
        "appUsPrivacyConsentString" -> params.usPrivacyConsentString

        "appUserAge" -> userInfo.age
        "appUserGender" -> userInfo.gender.id

        else -> {
            // An unknown key and a known key whose value is null both return null, and only this
            // warning tells them apart.
            Logger2.ADS.w { unknownParameterMessage(name) }
            null
        }
    }?.toString()

    /**
     * Serialises the four edges of viewModel.visibleRect as a JSON string such as
     * {"top":0,"right":1080,"bottom":2340,"left":0}, which the script must parse itself.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getScreenSafeAreas(): String {
        // Reading the rect once takes all four edges from the same object.
        val rect = viewModel.visibleRect
        val json = JSONObject()
        json.put("top", rect.top)
        json.put("right", rect.right)
        json.put("bottom", rect.bottom)
        json.put("left", rect.left)
        return json.toString()
    }

    /**
     * Returns the volume percentage as an Int, which JS receives as a number.
     * getParameter("deviceSystemVolume") instead reads deviceInfo and returns a string.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun getSystemVolume(): Int = viewModel.getSystemVolumePercent()

    /**
     * Forwards a page tap to the viewModel as a ViewEvent.Tap tagged EventSource.JS. x and y pass
     * through unchanged, with no scaling here.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun tap(x: Int, y: Int) {
        val event = ViewEvent.Tap(
            x = x,
            y = y,
        )
        viewModel.sendEvent(EventSource.JS, event)
    }

    /**
     * Each call sends a new TemplateReady instance to the viewModel, tagged with EventSource.JS.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun templateReady() {
        viewModel.sendEvent(EventSource.JS, ViewEvent.TemplateReady())
    }
}
