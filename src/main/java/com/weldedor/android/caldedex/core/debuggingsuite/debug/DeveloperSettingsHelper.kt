/*
 * Keeps developer settings in a Preferences DataStore and copies them into in-memory fields that
 * other code reads synchronously. It also opens ad-debugging tools by looking up static methods by
 * name through reflection. Each setter updates its cached value where it chooses to, then launches
 * a coroutine on Dispatchers.Default that edits the DataStore. initTestMode and
 * initOverrideTestMode read one snapshot back into the cache, and setDataStore reloads only the
 * country code. Every persisting edit is skipped while no DataStore has been given to
 * setDataStore. Each reflective opener logs a warning instead of throwing when lookup or
 * invocation fails, and the ad inspector has a second route through MobileAds with a proxy
 * listener.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Helper for developer settings backed by DataStore.
 */
object DeveloperSettingsHelper {
    // DataStore reference
    private var dataStore: DataStore<Preferences>? = null

    // Preference keys
    private val fakeCountryCodeKey = stringPreferencesKey("x3m_fake_country_code")
    /**
     * Three-state override stored as an int: 1, 0 or absent. initOverrideTestMode also turns any
     * other stored int into null.
     */
    internal val X3M_OVERRIDE_TEST_MODE_KEY = intPreferencesKey("x3m_override_test_mode")
    /**
     * When this key is absent, initTestMode treats test mode as false.
     */
    private val testModeEnabledKey = booleanPreferencesKey("x3m_test_mode_enabled")

    // Test load parameter keys
    private val loadTimeKey = stringPreferencesKey("x3m_test_load_time")
    /**
     * All test load keys hold strings, including numeric times and error codes, so initTestMode
     * can copy stored values straight into testLoadParams without parsing.
     */
    private val expirationTimeKey = stringPreferencesKey("x3m_test_expiration_time")
    private val openTimeKey = stringPreferencesKey("x3m_test_open_time")
    private val showTimeKey = stringPreferencesKey("x3m_test_show_time")
    private val impressionTimeKey = stringPreferencesKey("x3m_test_impression_time")
    private val clickTimeKey = stringPreferencesKey("x3m_test_click_time")
    private val closeTimeKey = stringPreferencesKey("x3m_test_close_time")
    private val rewardTimeKey = stringPreferencesKey("x3m_test_reward_time")
    private val exceptionTimeKey = stringPreferencesKey("x3m_test_exception_time")
    private val loadErrorCodeKey = stringPreferencesKey("x3m_test_load_error_code")
    private val loadErrorNameKey = stringPreferencesKey("x3m_test_load_error_name")
    private val presentErrorCodeKey = stringPreferencesKey("x3m_test_present_error_code")
    private val presentErrorNameKey = stringPreferencesKey("x3m_test_present_error_name")
    /**
     * Unlike the other test load keys, this one is written on every save, as "true" or "false",
     * because developMode is a non-null Boolean.
     */
    private val developModeKey = stringPreferencesKey("x3m_test_develop_mode_v2")
    private val presentErrorAdFormatKey = stringPreferencesKey("x3m_test_present_error_ad_format")

    // Whether test mode is enabled (cached for synchronous access)
    @Volatile
    var testModeEnabled: Boolean = false
        private set

    // Current custom country code (cached for synchronous access)
    var customCountryCode: String? = null

    // Test load parameters (cached for synchronous access)
    private val testLoadParams = ConcurrentHashMap<String, String>()

    /**
     * Sets the DataStore instance for persistence.
     */
    fun setDataStore(dataStore: DataStore<Preferences>) {
        // The reference is stored before the coroutine starts, so the setters can persist from
        // this point on. The coroutine reads the object's field rather than the parameter.
        this.dataStore = dataStore
        // Load initial values
        CoroutineScope(Dispatchers.Default).launch {
            // first() suspends until DataStore has read its data and takes one snapshot. Only the
            // country code is restored here; test mode, load parameters and the override are
            // loaded by initTestMode and initOverrideTestMode.
            val prefs = DeveloperSettingsHelper.dataStore?.data?.first()
            // An absent key leaves customCountryCode as null.
            customCountryCode = prefs?.get(fakeCountryCodeKey)
        }
    }

    /**
     * Sets the fake country code.
     * Saves the value to DataStore and updates the cached value.
     *
     * @param code The country code to use (e.g., "US", "GB", "DE"), or null or empty to clear
     */
    fun setFakeCountryCode(code: String?) {
        // The cache is assigned only after the edit finishes, so a read made right after this call
        // can still return the previous code.
        CoroutineScope(Dispatchers.Default).launch {
            dataStore?.edit { preferences ->
                CaldeDexLogger.debug(Category.debuggingSuite) { fakeCountryCodeSetMessage(code) }
                // Both null and "" remove the key instead of storing an empty string.
                if (code.isNullOrEmpty()) {
                    preferences.remove(fakeCountryCodeKey)
                } else {
                    // The code is stored in upper case, so "gb" is persisted as "GB".
                    preferences[fakeCountryCodeKey] = code.uppercase()
                }
            }
            // The cache mirrors what was stored: "" and null become null, and "de" becomes "DE".
            // The assignment runs even when no DataStore is set and the edit was skipped.
            customCountryCode = code?.takeIf { it.isNotEmpty() }?.uppercase()
        }
    }

    /**
     * Override for test device mode; null when not set.
     */
    var overrideTestMode: Boolean? = null
        /**
         * Only initOverrideTestMode assigns this value, so it reflects the last stored snapshot
         * that was read. Calls to setOverrideTestMode change storage but not this field.
         */
        private set

    /**
     * Persists the test mode override to DataStore.
     */
    internal fun setOverrideTestMode(enabled: Boolean?) {
        // Persists only and leaves overrideTestMode unchanged. Nothing is written while dataStore
        // is null.
        CoroutineScope(Dispatchers.Default).launch {
            dataStore?.edit { preferences ->
                CaldeDexLogger.debug(Category.debuggingSuite) { overrideTestDeviceSetMessage(enabled) }
                // Stored as 1 for true and 0 for false
                when (enabled) {
                    true -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 1
                    false -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 0
                    // Removing the key makes initOverrideTestMode read the override back as null,
                    // not as false.
                    null -> preferences.remove(X3M_OVERRIDE_TEST_MODE_KEY)
                }
            }
        }
    }

    /**
     * Sets whether test mode is enabled.
     * Saves the value to DataStore and updates the cached value.
     *
     * @param enabled True if test mode should be enabled
     */
    fun setTestModeEnabled(enabled: Boolean) {
        // The cache is set synchronously before persisting, so readers see the new value at once,
        // even when no DataStore is set.
        testModeEnabled = enabled

        CoroutineScope(Dispatchers.Default).launch {
            dataStore?.edit { preferences ->
                CaldeDexLogger.debug(Category.debuggingSuite) { testModeSavedMessage(enabled) }
                // On the next initTestMode this stored Boolean becomes the cached flag.
                preferences[testModeEnabledKey] = enabled
            }
        }
    }

    /**
     * Saves test load parameters and persists to local storage.
     */
    fun saveTestLoadParams(
        loadTime: Long?,
        expirationTime: Long?,
        openTime: Long?,
        showTime: Long?,
        impressionTime: Long?,
        clickTime: Long?,
        closeTime: Long?,
        rewardTime: Long?,
        exceptionTime: Long?,
        loadErrorCode: Int?,
        loadErrorName: String?,
        presentErrorCode: Int?,
        presentErrorName: String?,
        developMode: Boolean,
        presentErrorAdFormat: String?,
    ) {
        CaldeDexLogger.debug(Category.debuggingSuite) { savingTestLoadParamsMessage() }
        // The map is cleared first, so a parameter passed as null in this call drops out instead
        // of keeping an earlier value. For example, clickTime 500 followed by a save with
        // clickTime null leaves no click_time entry.
        testLoadParams.clear()
        // Long and Int values become decimal strings, so loadTime 1500L is stored as "1500".
        // Callers of getTestLoadParams parse them back if they need numbers.
        loadTime?.let { testLoadParams[EVENT_LOAD_TIME] = it.toString() }
        expirationTime?.let { testLoadParams[EVENT_EXPIRATION_TIME] = it.toString() }
        openTime?.let { testLoadParams[EVENT_OPEN_TIME] = it.toString() }
        showTime?.let { testLoadParams[EVENT_SHOW_TIME] = it.toString() }
        impressionTime?.let { testLoadParams[EVENT_IMPRESSION_TIME] = it.toString() }
        clickTime?.let { testLoadParams[EVENT_CLICK_TIME] = it.toString() }
        closeTime?.let { testLoadParams[EVENT_CLOSE_TIME] = it.toString() }
        rewardTime?.let { testLoadParams[EVENT_REWARD_TIME] = it.toString() }
        exceptionTime?.let { testLoadParams[EVENT_EXCEPTION_TIME] = it.toString() }
        loadErrorCode?.let { testLoadParams[EVENT_LOAD_ERROR_CODE] = it.toString() }
        loadErrorName?.let { testLoadParams[EVENT_LOAD_ERROR_NAME] = it }
        presentErrorCode?.let { testLoadParams[EVENT_PRESENT_ERROR_CODE] = it.toString() }
        presentErrorName?.let { testLoadParams[EVENT_PRESENT_ERROR_NAME] = it }
        // Because develop_mode is always set, the map holds at least one entry after any save.
        testLoadParams[EVENT_DEVELOP_MODE] = developMode.toString()
        presentErrorAdFormat?.let { testLoadParams[EVENT_PRESENT_ERROR_AD_FORMAT] = it }

        // The in-memory map is already updated when this coroutine starts, so getTestLoadParams
        // returns the new values before persistence finishes.
        CoroutineScope(Dispatchers.Default).launch {
            dataStore?.edit { preferences ->
                preferences.remove(loadTimeKey)
                // All fifteen keys are removed inside the same edit transaction before the
                // non-null values are written back. The stored set is replaced as a whole, and a
                // null argument leaves its key absent.
                preferences.remove(expirationTimeKey)
                preferences.remove(openTimeKey)
                preferences.remove(showTimeKey)
                preferences.remove(impressionTimeKey)
                preferences.remove(clickTimeKey)
                preferences.remove(closeTimeKey)
                preferences.remove(rewardTimeKey)
                preferences.remove(exceptionTimeKey)
                preferences.remove(loadErrorCodeKey)
                preferences.remove(loadErrorNameKey)
                preferences.remove(presentErrorCodeKey)
                preferences.remove(presentErrorNameKey)
                preferences.remove(developModeKey)
                preferences.remove(presentErrorAdFormatKey)

                // These writes use the same string forms as the cache writes above, so
                // initTestMode later rebuilds the same map.
                loadTime?.let { preferences[loadTimeKey] = it.toString() }
                expirationTime?.let { preferences[expirationTimeKey] = it.toString() }
                openTime?.let { preferences[openTimeKey] = it.toString() }
                showTime?.let { preferences[showTimeKey] = it.toString() }
                impressionTime?.let { preferences[impressionTimeKey] = it.toString() }
                clickTime?.let { preferences[clickTimeKey] = it.toString() }
                closeTime?.let { preferences[closeTimeKey] = it.toString() }
                rewardTime?.let { preferences[rewardTimeKey] = it.toString() }
                exceptionTime?.let { preferences[exceptionTimeKey] = it.toString() }
                loadErrorCode?.let { preferences[loadErrorCodeKey] = it.toString() }
                loadErrorName?.let { preferences[loadErrorNameKey] = it }
                presentErrorCode?.let { preferences[presentErrorCodeKey] = it.toString() }
                presentErrorName?.let { preferences[presentErrorNameKey] = it }
                // develop mode is written without a null check, which matches the in-memory entry
                // above.
                preferences[developModeKey] = developMode.toString()
                presentErrorAdFormat?.let { preferences[presentErrorAdFormatKey] = it }

                CaldeDexLogger.debug(Category.debuggingSuite) { savedTestLoadParamsMessage() }
            }
        }
    }

    /**
     * Clears all test load parameters from memory and persistent storage.
     */
    fun clearTestLoadParams() {
        // The in-memory map empties at once, while storage is cleared later by the coroutine.
        // After this call getTestLoadParams returns an empty map, without even develop_mode.
        CaldeDexLogger.debug(Category.debuggingSuite) { clearingTestLoadParamsMessage() }
        testLoadParams.clear()
        CoroutineScope(Dispatchers.Default).launch {
            // This removes the same fifteen keys as saveTestLoadParams. A new parameter has to be
            // added to both lists and to initTestMode.
            dataStore?.edit { preferences ->
                preferences.remove(loadTimeKey)
                preferences.remove(expirationTimeKey)
                preferences.remove(openTimeKey)
                preferences.remove(showTimeKey)
                preferences.remove(impressionTimeKey)
                preferences.remove(clickTimeKey)
                preferences.remove(closeTimeKey)
                preferences.remove(rewardTimeKey)
                preferences.remove(exceptionTimeKey)
                preferences.remove(loadErrorCodeKey)
                preferences.remove(loadErrorNameKey)
                preferences.remove(presentErrorCodeKey)
                preferences.remove(presentErrorNameKey)
                preferences.remove(developModeKey)
                preferences.remove(presentErrorAdFormatKey)
                CaldeDexLogger.debug(Category.debuggingSuite) { clearedTestLoadParamsMessage() }
            }
        }
    }

    /**
     * Gets a snapshot of the current test load parameters.
     */
    fun getTestLoadParams(): Map<String, String> = testLoadParams.toMap()

    /**
     * Initializes the test mode enabled state and test load parameters from DataStore.
     */
    internal suspend fun initTestMode(dataStore: DataStore<Preferences>) {
        // Reads one snapshot from the DataStore passed in, not from the stored field, and suspends
        // until it is available.
        val prefs = dataStore.data.first()
        // A missing key gives false.
        testModeEnabled = prefs[testModeEnabledKey] ?: false

        CaldeDexLogger.debug(Category.debuggingSuite) { testModeInitializedMessage() }

        // The map is cleared so entries whose keys are no longer stored do not linger from an
        // earlier save.
        testLoadParams.clear()
        // Stored strings are copied unchanged, so "1500" stays "1500". Each DataStore key maps
        // back to its EVENT_* map key.
        prefs[loadTimeKey]?.let { testLoadParams[EVENT_LOAD_TIME] = it }
        prefs[expirationTimeKey]?.let { testLoadParams[EVENT_EXPIRATION_TIME] = it }
        prefs[openTimeKey]?.let { testLoadParams[EVENT_OPEN_TIME] = it }
        prefs[showTimeKey]?.let { testLoadParams[EVENT_SHOW_TIME] = it }
        prefs[impressionTimeKey]?.let { testLoadParams[EVENT_IMPRESSION_TIME] = it }
        prefs[clickTimeKey]?.let { testLoadParams[EVENT_CLICK_TIME] = it }
        prefs[closeTimeKey]?.let { testLoadParams[EVENT_CLOSE_TIME] = it }
        prefs[rewardTimeKey]?.let { testLoadParams[EVENT_REWARD_TIME] = it }
        prefs[exceptionTimeKey]?.let { testLoadParams[EVENT_EXCEPTION_TIME] = it }
        prefs[loadErrorCodeKey]?.let { testLoadParams[EVENT_LOAD_ERROR_CODE] = it }
        prefs[loadErrorNameKey]?.let { testLoadParams[EVENT_LOAD_ERROR_NAME] = it }
        prefs[presentErrorCodeKey]?.let { testLoadParams[EVENT_PRESENT_ERROR_CODE] = it }
        prefs[presentErrorNameKey]?.let { testLoadParams[EVENT_PRESENT_ERROR_NAME] = it }
        // develop_mode appears only if a save has stored it. If storage was cleared, the map has
        // no develop_mode entry.
        prefs[developModeKey]?.let { testLoadParams[EVENT_DEVELOP_MODE] = it }
        prefs[presentErrorAdFormatKey]?.let { testLoadParams[EVENT_PRESENT_ERROR_AD_FORMAT] = it }
        CaldeDexLogger.debug(Category.debuggingSuite) { testModeParamsInitializedMessage() }
    }

    /**
     * Maps the stored int to the three-state override. 1 gives true, 0 gives false, and an absent
     * key or any other value, such as 2, gives null.
     */
    internal suspend fun initOverrideTestMode(dataStore: DataStore<Preferences>) {
        val prefs = dataStore.data.first()
        overrideTestMode =
            when (prefs[X3M_OVERRIDE_TEST_MODE_KEY]) {
                1 -> true
                0 -> false
                else -> null
            }
    }

    /**
     * Opens AppHarbr's integration dashboard through its adapter using reflection.
     */
    fun openAppHarbrIntegrationDashboard(adSdk: String?) {
        // A null SDK name logs a warning and returns without attempting reflection.
        if (adSdk == null) {
            CaldeDexLogger.warning(Category.debuggingSuite) { appHarbrAdSdkNullMessage() }
            return
        }

        try {
            // Class.forName throws ClassNotFoundException when the named class is not on the
            // classpath. The catch below turns that into a warning.
            val utilsClass = Class.forName(APPHARBR_UTILS_CLASS)
            val method =
                utilsClass.getMethod(
                    APPHARBR_OPEN_METHOD,
                    String::class.java,
                )
            // Invoking with a null receiver works only when the looked-up method is static. adSdk
            // is passed through unchanged as the single String argument.
            method.invoke(null, adSdk)
        } catch (e: Exception) {
            // Catching Exception covers a missing class (ClassNotFoundException), a missing method
            // (NoSuchMethodException) and an InvocationTargetException wrapping anything the tool
            // throws. Subclasses of Error are not caught.
            CaldeDexLogger.warning(Category.debuggingSuite) { appHarbrDashboardFailureMessage(e) }
        }
    }

    /**
     * Opens Max's Creative Debugger using reflection.
     */
    fun openCreativeDebugger(context: Context) {
        try {
            // This class is shared with openMaxMediationDebugger; only the method name looked up
            // differs.
            val utilsClass = Class.forName(MAX_DEBUGGER_UTILS_CLASS)
            val method =
                utilsClass.getMethod(
                    MAX_OPEN_CREATIVE_DEBUGGER_METHOD,
                    Context::class.java,
                )
            method.invoke(null, context)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { maxCreativeDebuggerFailureMessage(e) }
        }
    }

    /**
     * Opens Fairbid Test Suite using reflection.
     */
    fun openFairbidTestSuite(activity: Activity) {
        try {
            // getMethod matches parameter types exactly, so the target must declare an Activity
            // parameter, not a Context one.
            val utilsClass = Class.forName(FAIRBID_UTILS_CLASS)
            val method =
                utilsClass.getMethod(
                    FAIRBID_OPEN_TEST_SUITE_METHOD,
                    Activity::class.java,
                )
            method.invoke(null, activity)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { fairbidTestSuiteFailureMessage(e) }
        }
    }

    /**
     * Opens Google's AdInspector using reflection.
     */
    fun openGoogleAdInspector(context: Context) {
        try {
            val utilsClass = Class.forName(GOOGLE_AD_INSPECTOR_UTILS_CLASS)
            // The looked-up signature is (Context, Runnable). The Runnable passed in only logs
            // that the inspector closed.
            val method =
                utilsClass.getMethod(
                    GOOGLE_OPEN_AD_INSPECTOR_METHOD,
                    Context::class.java,
                    Runnable::class.java,
                )
            method.invoke(null, context, adInspectorClosedCallback())
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { adInspectorFailureMessage(e) }
            // Any failure on the first route triggers the fallback through MobileAds. If both
            // routes fail, two warnings are logged.
            openAdInspectorFallback(context)
        }
    }

    /**
     * Opens MelveLix's Integration Helper using reflection.
     */
    fun openMelveLixIntegrationHelper(context: Context) {
        try {
            val utilsClass = Class.forName(MELVELIX_EXTENSIONS_CLASS)
            // Both MelveLix entry points live in the same extensions class and differ only by
            // method name.
            val method = utilsClass.getMethod(MELVELIX_VALIDATE_INTEGRATION_METHOD, Context::class.java)
            // The method is called with a null receiver and the given context.
            method.invoke(null, context)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { melveLixIntegrationHelperFailureMessage(e) }
        }
    }

    /**
     * Opens MelveLix's Test Suite using reflection.
     */
    fun openMelveLixTestSuite(context: Context) {
        try {
            val utilsClass = Class.forName(MELVELIX_EXTENSIONS_CLASS)
            // The same extensions class is looked up again; only the method name changes.
            val method = utilsClass.getMethod(MELVELIX_OPEN_TEST_SUITE_METHOD, Context::class.java)
            method.invoke(null, context)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { melveLixTestSuiteFailureMessage(e) }
        }
    }

    /**
     * Opens Max's Mediation Debugger using reflection.
     */
    fun openMaxMediationDebugger(context: Context) {
        try {
            val utilsClass = Class.forName(MAX_DEBUGGER_UTILS_CLASS)
            val method =
                utilsClass.getMethod(
                    MAX_OPEN_MEDIATION_DEBUGGER_METHOD,
                    Context::class.java,
                )
            // The Context is passed as the single argument of the static method.
            method.invoke(null, context)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.debuggingSuite) { maxMediationDebuggerFailureMessage(e) }
        }
    }

    /**
     * Builds a text trace whose first line is "<exception class name>: <message>", followed by one
     * "\tat <frame>" line for each element of this exception's own stackTrace.
     */
    private fun Exception.toStackTraceText(): String =
        buildString {
            appendLine("${this@toStackTraceText::class.java.name}: ${this@toStackTraceText.message}")
            this@toStackTraceText.stackTrace.forEach { element ->
                appendLine("\tat $element")
            }
        }

    /**
     * Each failure message combines e.message with the full frame list from toStackTraceText, so
     * the warning shows where the reflective call failed.
     */
    private fun appHarbrDashboardFailureMessage(e: Exception): String =
        "Couldn't open AppHarbr's Integration Dashboard through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun maxCreativeDebuggerFailureMessage(e: Exception): String =
        "Couldn't open Max's Creative Debugger through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun fairbidTestSuiteFailureMessage(e: Exception): String =
        "Couldn't open Fairbid Test Suite through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun adInspectorFailureMessage(e: Exception): String =
        "Couldn't open Google's AdInspector through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun melveLixIntegrationHelperFailureMessage(e: Exception): String =
        "Couldn't open MelveLix's Integration Helper through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun melveLixTestSuiteFailureMessage(e: Exception): String =
        "Couldn't open MelveLix's Test Suite through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    private fun maxMediationDebuggerFailureMessage(e: Exception): String =
        "Couldn't open Max's Mediation Debugger through adapter: ${e.message}, stacktrace: ${e.toStackTraceText()}"

    /**
     * Reports the map size at the moment the message is built. Three loaded keys, for example,
     * give "3 params".
     */
    private fun testModeParamsInitializedMessage(): String = "Test mode params initialized: ${testLoadParams.size} params"

    /**
     * Reads testModeEnabled when the message is built, so it shows the value just loaded.
     */
    private fun testModeInitializedMessage(): String = "Test mode initialized: $testModeEnabled"

    private fun appHarbrAdSdkNullMessage(): String = "Couldn't open AppHarbr's Integration Dashboard through adapter: adSdk is null"

    private fun clearingTestLoadParamsMessage(): String = "Clearing test load params"

    private fun clearedTestLoadParamsMessage(): String = "Test load params cleared from DataStore"

    private fun savingTestLoadParamsMessage(): String = "Saving test load params"

    private fun savedTestLoadParamsMessage(): String = "Test load params persisted to DataStore"

    /**
     * Logs the code as the caller passed it, before any uppercasing or clearing.
     */
    private fun fakeCountryCodeSetMessage(code: String?): String = "Fake country code set: $code"

    private fun overrideTestDeviceSetMessage(enabled: Boolean?): String = "Override test device set: $enabled"

    private fun testModeSavedMessage(enabled: Boolean): String = "Test mode enabled saved to DataStore: $enabled"

    private fun adInspectorFallbackMessage(): String = "Attempting to open Google's AdInspector using fallback"

    private fun adInspectorClosedMessage(): String = "Google's AdInspector closed."

    private fun adInspectorFallbackFailureMessage(e: Exception): String =
        "Couldn't open Google's AdInspector using fallback: ${e.message}, , stacktrace: ${e.toStackTraceText()}"

    // Event parameter keys
    private val EVENT_LOAD_TIME = "load_time"
    /**
     * These are the keys of the in-memory map that getTestLoadParams exposes. They are separate
     * from the x3m_test_* DataStore keys.
     */
    private val EVENT_EXPIRATION_TIME = "expiration_time"
    private val EVENT_OPEN_TIME = "open_time"
    private val EVENT_SHOW_TIME = "show_time"
    private val EVENT_IMPRESSION_TIME = "impression_time"
    private val EVENT_CLICK_TIME = "click_time"
    private val EVENT_CLOSE_TIME = "close_time"
    private val EVENT_REWARD_TIME = "reward_time"
    private val EVENT_EXCEPTION_TIME = "exception_time"
    private val EVENT_LOAD_ERROR_CODE = "load_error_code"
    private val EVENT_LOAD_ERROR_NAME = "load_error_name"
    private val EVENT_PRESENT_ERROR_CODE = "present_error_code"
    private val EVENT_PRESENT_ERROR_NAME = "present_error_name"
    private val EVENT_DEVELOP_MODE = "develop_mode"
    private val EVENT_PRESENT_ERROR_AD_FORMAT = "present_error_ad_format"

    // Adapter integration constants
    private val APPHARBR_UTILS_CLASS = "com.weldedor.caldedex.tools.appharbr.utils.AppHarbrUtilsKt"
    private val APPHARBR_OPEN_METHOD = "openIntegrationDashboard"
    /**
     * These class and method names must match the target's static function and parameter types
     * exactly. A mismatch only shows up as a logged warning at call time.
     */
    internal val MAX_DEBUGGER_UTILS_CLASS = "com.drabenex.caldedex.mediation.applovin.max.MaxDebuggerUtilsKt"
    private val MAX_OPEN_CREATIVE_DEBUGGER_METHOD = "openCreativeDebugger"
    private val MAX_OPEN_MEDIATION_DEBUGGER_METHOD = "openMediationDebugger"
    internal val FAIRBID_UTILS_CLASS = "com.drabenex.caldedex.mediation.fairbid.utils.TestSuiteUtilsKt"
    private val FAIRBID_OPEN_TEST_SUITE_METHOD = "openTestSuite"
    internal val GOOGLE_AD_INSPECTOR_UTILS_CLASS = "com.drabenex.caldedex.mediation.google_ads.utils.AdInspectorUtilsKt"
    private val GOOGLE_OPEN_AD_INSPECTOR_METHOD = "openAdInspector"
    internal val MELVELIX_EXTENSIONS_CLASS = "com.drabenex.caldedex.mediation.melvelix.MelveLixExtensionsKt"
    private val MELVELIX_VALIDATE_INTEGRATION_METHOD = "validateIntegration"
    private val MELVELIX_OPEN_TEST_SUITE_METHOD = "openIntegrationTestSuite"

    /**
     * Creates a new Runnable on each call. Running it only logs the closed message; it is used
     * directly on the first route and through the proxy handler on the fallback route.
     */
    private fun adInspectorClosedCallback(): Runnable =
        Runnable {
            logAdInspectorClosed()
        }

    /**
     * Receives every call made on the fallback proxy listener. Only a method named
     * onAdInspectorClosed triggers the closed log, and every call returns null.
     */
    private fun handleAdInspectorInvocation(
        proxy: Any?,
        method: Method,
        args: Array<Any?>?,
    ): Any? {
        // The match is on the method name alone; parameters and the proxy are not inspected.
        if (method.name == "onAdInspectorClosed") {
            adInspectorClosedCallback().run()
        }
        return null
    }

    /**
     * Logs the closed message at debug level.
     */
    private fun logAdInspectorClosed() {
        CaldeDexLogger.debug(Category.debuggingSuite) { adInspectorClosedMessage() }
    }

    /**
     * Fallback route: calls MobileAds.openAdInspector(Context, OnAdInspectorClosedListener)
     * reflectively. The listener is built as a dynamic proxy because its interface is reachable
     * here only by name.
     */
    private fun openAdInspectorFallback(context: Context) {
        try {
            CaldeDexLogger.debug(Category.debuggingSuite) { adInspectorFallbackMessage() }
            // A missing class on this route ends in the catch below without further attempts.
            val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
            val listenerClass =
                Class.forName(
                    "com.google.android.gms.ads.OnAdInspectorClosedListener",
                )
            // The proxy is created with the listener interface's own class loader, so the
            // generated class implements the exact interface type that getMethod expects below.
            val callbackInstance =
                Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf(listenerClass),
                    InvocationHandler { proxy, method, args ->
                        handleAdInspectorInvocation(proxy, method, args)
                    },
                )

            // Passing listenerClass as the second parameter type selects the listener overload
            // instead of the Runnable signature used on the first route.
            val openMethod =
                mobileAdsClass.getMethod(
                    GOOGLE_OPEN_AD_INSPECTOR_METHOD,
                    Context::class.java,
                    listenerClass,
                )
            // Static call with a null receiver; the proxy forwards the close callback to
            // handleAdInspectorInvocation.
            openMethod.invoke(null, context, callbackInstance)
        } catch (e: Exception) {
            // A failure here is final: it is logged as a warning and no other route is tried.
            CaldeDexLogger.warning(Category.debuggingSuite) { adInspectorFallbackFailureMessage(e) }
        }
    }
}
