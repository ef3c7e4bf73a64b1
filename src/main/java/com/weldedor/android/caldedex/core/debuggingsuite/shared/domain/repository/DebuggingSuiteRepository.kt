package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.domain.core.Either
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.caldedex.core.internal.AppDetails
import com.weldedor.android.caldedex.core.internal.InitializationRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * What the SDK's start tells the debugging suite: the app details, the user id, how the init went
 * and the scope that picks the suite's flavour. Whether the suite was ever opened is kept in the
 * SDK's DataStore once the start hands it over.
 */
internal class DebuggingSuiteRepository {
    private val appDetailsState = MutableStateFlow<AppDetails?>(null)
    private val userIdState = MutableStateFlow<String?>(null)
    private val initializationStatusState = MutableStateFlow(InitializationStatus.SdkNotInitialized)

    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    @Volatile
    private var opened = false

    @Volatile
    private var scope: String? = null

    val appDetails: StateFlow<AppDetails?> get() = appDetailsState

    val userId: StateFlow<String?> get() = userIdState

    fun getInitializationStatus(): StateFlow<InitializationStatus> = initializationStatusState

    fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
    }

    fun setAppDetails(appDetails: AppDetails) {
        appDetailsState.value = appDetails
    }

    /** The init request that the start sends: the suite shows its user id. */
    fun setInitializationRequest(request: InitializationRequest) {
        userIdState.value = request.userProperties.userId
    }

    /** A failed start marks the SDK failed; a successful one succeeded. */
    fun setInitializationResult(result: Either<InitResult.Error, *>) {
        initializationStatusState.value = when (result) {
            is Either.Error -> InitializationStatus.SdkFailed
            is Either.Success -> InitializationStatus.SdkSucceeded
        }
    }

    /** The init answer's scope; "loomit" opens the Loomit suite. */
    fun setScope(scope: String?) {
        this.scope = scope
    }

    fun isLoomitScope(): Boolean = scope.equals(LOOMIT_SCOPE, ignoreCase = true)

    /** Called as the suite opens, once the SDK is ready: a start that did not fail has succeeded. */
    fun init() {
        initializationStatusState.compareAndSet(InitializationStatus.SdkNotInitialized, InitializationStatus.SdkSucceeded)
    }

    fun setDebuggingSuiteOpened() {
        opened = true
        val store = dataStore ?: return
        CoroutineScope(Dispatchers.IO).launch {
            store.edit { it[DEBUGGING_SUITE_OPENED] = true }
        }
    }

    suspend fun wasDebuggingSuiteOpened(): Boolean =
        opened || dataStore?.data?.first()?.get(DEBUGGING_SUITE_OPENED) == true

    /** The version of the Unity package the app was built with, which it sends as its client version. */
    fun getUnityPackageManager(@Suppress("UNUSED_PARAMETER") context: Context): String? =
        appDetailsState.value?.clientVersion

    private companion object {
        const val LOOMIT_SCOPE = "loomit"
        val DEBUGGING_SUITE_OPENED = booleanPreferencesKey("debugging_suite_opened")
    }
}
