package com.braviria.internal

import android.util.Log
import com.braviria.internal.logger.Logger.Level
import com.braviria.internal.logger.Logger.Tag

/**
 * The SDK's one logging facade: a category per [Tag], writing at the [Level]s through [AppLogger]. The SDK's
 * files call it under the names Logger2, LogCategory and InternalLogger too.
 */
internal enum class Logger(val tag: Tag) {
    ADS(Tag.ADS), ADAPTER(Tag.ADAPTER), CORE(Tag.CORE), NETWORK(Tag.NETWORK), EVENT(Tag.EVENT), MODULE(Tag.MODULE);

    @JvmOverloads
    fun log(t: Throwable? = null, message: () -> String) = AppLogger.write(tag, Level.DEBUG, t, message)

    fun d(time: Long, message: () -> String) = AppLogger.write(tag, Level.DEBUG, null, message, time)

    fun d(message: () -> String) = log(null, message)

    fun info(message: () -> String) = AppLogger.write(tag, Level.INFO, null, message)

    fun i(message: () -> String) = info(message)

    fun logInfo(message: () -> String) = info(message)

    fun warn(message: () -> String) = AppLogger.write(tag, Level.WARNING, null, message)

    fun w(message: () -> String) = warn(message)

    fun logWarning(message: () -> String) = warn(message)

    @JvmOverloads
    fun error(t: Throwable? = null, message: () -> String) = AppLogger.write(tag, Level.ERROR, t, message)

    @JvmOverloads
    fun e(t: Throwable? = null, message: () -> String) = error(t, message)

    @JvmOverloads
    fun logError(t: Throwable? = null, message: () -> String) = error(t, message)
}

internal typealias Logger2 = Logger
internal typealias LogCategory = Logger
internal typealias InternalLogger = Logger

/** One line of the SDK's log, kept for the server's debug messages. */
data class LogEntry(val ts: Long, val msg: String)

/**
 * Where the facade writes: the system log (debug lines only when debug is on), and the remote logger once the
 * SDK's start set one.
 */
internal object AppLogger {
    @Volatile
    private var debugEnabled = false

    @Volatile
    private var remoteLogger: RemoteLogger? = null

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    fun setRemoteLogger(logger: RemoteLogger) {
        remoteLogger = logger
    }

    fun write(tag: Tag, level: Level, t: Throwable?, message: () -> String, time: Long = System.currentTimeMillis()) {
        if (level == Level.DEBUG && !debugEnabled) return
        val line = "[$tag] ${message()}"
        when (level) {
            Level.DEBUG -> Log.d("Braviria", line, t)
            Level.INFO -> Log.i("Braviria", line, t)
            Level.WARNING -> Log.w("Braviria", line, t)
            Level.ERROR -> Log.e("Braviria", line, t)
        }
        remoteLogger?.add(LogEntry(time, if (t == null) line else "$line $t"))
    }
}

/**
 * Keeps the latest log lines; when the remote config asks for remote debugging they go to the server as a debug
 * message.
 */
internal class RemoteLogger {
    private val entries = ArrayList<LogEntry>()

    fun add(entry: LogEntry) = synchronized(entries) {
        if (entries.size == MAX_ENTRIES) entries.removeAt(0)
        entries.add(entry)
    }

    internal suspend fun flush(executor: HttpRequestExecutor) {
        val logs = synchronized(entries) { ArrayList(entries).also { entries.clear() } }
        if (logs.isNotEmpty()) executor.sendRequest(debugMessage(logs))
    }

    private companion object {
        const val MAX_ENTRIES = 200
    }
}
