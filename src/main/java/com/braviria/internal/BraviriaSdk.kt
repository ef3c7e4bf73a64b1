/*
 * Serves as the SDK entry point and runs startup once. initialize validates the app key, checks
 * that the worker thread can run, builds the dependency graph with ComponentFactory and injects
 * the lateinit fields. It then activates OMID, initializes the modules and launches InitJob and
 * PostInitJob in its own coroutine scope. A lock and the initialized flag keep this to a single
 * successful run. If a step throws before the flag is set, a later call can start over.
 */
package com.braviria.internal

import android.app.Application
import android.content.Context
import com.braviria.Braviria
import com.braviria.BraviriaConfig
import com.braviria.BraviriaParams
import com.braviria.internal.identifier.IdProviderRegistry
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

internal class BraviriaSdk : Braviria, CoroutineScope, DiOwner {

    /**
     * The version string is fixed here and is not read from build metadata.
     */
    override val version: String
        get() = "0.2.3"
    override val params = BraviriaParams()
    override val config = BraviriaConfig()
    /**
     * The SupervisorJob lets one failing launched job leave the others and the scope running.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + startThreadDispatcher +
        CoroutineName("BraviriaSDK")

    val initialized = AtomicBoolean(false)
    val pending = ArrayList<Any>()

    /**
     * These fields are filled only by inject during initialize; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appInfo: AppInfo
    lateinit var storage: Storage
    lateinit var appContext: Context
    lateinit var remoteLogger: RemoteLogger
    lateinit var repository: AdsCenterScope
    lateinit var eventTracker: EventTracker
    lateinit var adUseCase: AdUseCase
    lateinit var identifiers: IdProviderRegistry
    lateinit var moduleManager: ModuleManager
    lateinit var sessionManager: SessionManager
    lateinit var omidManager: OmidActivator

    override fun getDi(): AppComponent {
        return ComponentAccessor.getComponent()
    }

    override fun isInitialized(): Boolean = initialized.get()

    @Throws(MessageException::class)
    override fun initialize(context: Context, appKey: String) {
        // This lock-free check returns early on repeat calls; the same check inside synchronized
        // closes the race between two first callers.
        if (initialized.get()) {
            Logger.CORE.warn {
                alreadyInitializedMessage()
            }
            return
        }
        synchronized(this) {
            if (initialized.get()) {
                Logger.CORE.warn {
                    alreadyInitializedLogMessage()
                }
                return
            }
            try {
                // Validation comes before any state changes, so a bad key leaves the SDK
                // uninitialized and the exception reaches the caller.
                AppKeyValidator.validate(appKey)
            } catch (e: MessageException) {
                Logger.CORE.error(e) {
                    appKeyValidationFailedMessage()
                }
                throw e
            }
            try {
                // The no-op task checks that the dispatcher's thread can be created; the failure
                // is rethrown so the caller can retry later.
                startThreadDispatcher.executor.execute { logThreadCreation() }

            } catch (t: Throwable) {
                Logger.CORE.error(t) {
                    threadCreateFailedMessage()
                }
                throw t
            }
            val initStartTime = System.currentTimeMillis()
            AppLogger.setDebugEnabled(true == config.debugEnabled)
            Logger.CORE.info {
                initStartedMessage()
            }
            // The context is cast to Application below, so a non-application context with no
            // applicationContext throws ClassCastException there.
            appContext = context.applicationContext ?: context
            ComponentFactory.create(
                context = appContext as Application,
                appKey = appKey,
                config = config,
                params = params
            ).inject(this@BraviriaSdk)
            // The remote logger can only be attached after inject has set remoteLogger.
            AppLogger.setRemoteLogger(remoteLogger)
            val result = omidManager.activateOmid(context)
            // A failed OMID activation is only logged, and startup goes on.
            if (!result) {
                Logger.CORE.info {
                    omidActivationFailedMessage()
                }
            }
            moduleManager.initModules(this)
            launch { InitJob(this@BraviriaSdk).run() }
            // PostInitJob is launched only after the flag is set, while InitJob is launched before
            // it.
            initialized.set(true)
            launch { PostInitJob(this@BraviriaSdk).run() }
            // dt covers only the synchronous steps, not the launched jobs.
            val dt = System.currentTimeMillis() - initStartTime
            Logger.CORE.info {
                initFinishedMessage(dt)
            }
        }
    }

    fun alreadyInitializedMessage(): String {
        return "Braviria SDK is already initialized. Ignore call."
    }

    fun initFinishedMessage(dt: Long): String {
        return "Braviria SDK - initialization has finished: ${dt}ms"
    }

    fun alreadyInitializedLogMessage(): String {
        return "Braviria SDK is already initialized. Ignore call."
    }

    fun appKeyValidationFailedMessage(): String {
        return "Couldn't validate app key"
    }

    fun logThreadCreation() {
        Logger.CORE.info {
            threadCreatedMessage()
        }
    }

    fun threadCreatedMessage(): String {
        return "Braviria thread was created"
    }

    fun threadCreateFailedMessage(): String {
        return "Couldn't create Braviria thread try initialize SDK later"
    }

    fun initStartedMessage(): String {
        return "Braviria SDK - start initialization"
    }

    fun omidActivationFailedMessage(): String {
        return "Couldn't activate Omid SDK"
    }
}
