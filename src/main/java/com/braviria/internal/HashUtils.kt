package com.braviria.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

/** The SDK's own thread, where its start runs its jobs. */
val startThreadDispatcher = Executors.newSingleThreadExecutor { Thread(it, "Braviria") }.asCoroutineDispatcher()

/** Where the SDK waits on I/O: the device-id services, files, the network. */
val ioDispatcher: Lazy<kotlinx.coroutines.CoroutineDispatcher> = lazy { Dispatchers.IO }
val dispatcher get() = ioDispatcher.value
val prefetchDispatcher get() = Dispatchers.IO

/** The SDK's dispatchers and the app's main thread. */
object HashUtils {
    val dispatcher = ioDispatcher
    val lowPriorityDispatcher = Dispatchers.IO.limitedParallelism(2)
    private val main = Handler(Looper.getMainLooper())

    /** Runs the block on the main thread, as the app's listeners expect. */
    fun post(block: () -> Unit) {
        main.post(block)
    }
}

/** Whether a class of another library is in the app. */
object ClassPresenceChecker {
    fun isPresent(name: String) = try {
        Class.forName(name)
        true
    } catch (e: Throwable) {
        false
    }

    fun isClassPresent(name: String) = isPresent(name)
}

/** Loads the SDK's optional modules by class name. */
object ReflectionHelper {
    fun isClassAvailable(name: String) = ClassPresenceChecker.isPresent(name)

    fun newInstance(name: String): Any = Class.forName(name).getDeclaredConstructor().newInstance()
}
