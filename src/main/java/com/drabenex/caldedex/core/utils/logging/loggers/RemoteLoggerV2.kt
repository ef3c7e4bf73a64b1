/*
 * Batches log entries in a bounded in-memory channel and periodically sends them to a remote logs
 * API. log() filters, truncates and stamps each entry, then queues it without suspending. init()
 * starts a loop on the scope that drains the queue about every five seconds, wraps the batch with
 * app and device details and calls api.send. cancel() ends that loop by cancelling the scope's
 * job, and nothing is sent until init has run.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.Logger
import com.drabenex.caldedex.core.utils.logging.config.RemoteLoggerConfiguration
import com.weldedor.android.caldedex.core.internal.AppDetails
import com.weldedor.android.caldedex.core.internal.AppInfoLogDto
import com.weldedor.android.caldedex.core.internal.Clock
import com.weldedor.android.caldedex.core.internal.DeviceConfigLogDto
import com.weldedor.android.caldedex.core.internal.DeviceInfo
import com.weldedor.android.caldedex.core.internal.DeviceInfoRequestBuilder
import com.weldedor.android.caldedex.core.internal.LogEntry
import com.weldedor.android.caldedex.core.internal.LogRequestDto
import com.weldedor.android.caldedex.core.internal.SdkSettings
import com.weldedor.android.caldedex.core.internal.UserPropertiesStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import java.util.TimeZone

internal class RemoteLoggerV2(
    private val enabled: Boolean,
    private val verbose: Boolean,
    private val config: RemoteLoggerConfiguration,
    private val api: LogsApi,
    private val clock: Clock,
    private val appInfo: AppDetails,
    private val requestBuilder: DeviceInfoRequestBuilder,
    private val userStore: UserPropertiesStore,
    private val sessionIdProvider: SdkSettings,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Default)),
) : Logger {

    /**
     * Discards any failure that escapes the flush loop, so it is not reported further through the
     * scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * Once 10,000 entries are queued, each new send evicts the oldest entry, so trySend never
     * fails for lack of room.
     */
    private val channel = Channel<LogEntry>(
        capacity = CHANNEL_CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override fun cancel() {
        // Cancels the job of the whole scope, including a scope passed in by the caller, not just
        // the flush loop.
        scope.coroutineContext[Job]?.cancel()
    }

    override suspend fun init() {
        scope.launch(exceptionHandler) {
            while (isActive) {
                // The wait comes before each flush, so entries logged right after init go out
                // about five seconds later.
                delay(SEND_DELAY.toDuration(DurationUnit.MILLISECONDS))
                try {
                    flush()
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation ends the loop instead of being swallowed like
                    // an ordinary failure.
                    throw e
                } catch (e: Throwable) {
                    // a failed flush must not stop the ticker
                }
            }
        }
    }

    override fun log(time: Long?, tag: Category, level: Level, message: String) {
        // Filtered entries never reach the channel or consume capacity.
        if (!config.allows(tag, level)) return

        // With a limit of 100, a 250-character message keeps its first 100 characters, and a null
        // limit keeps it whole.
        val safeMessage = config.maxMessageLength?.let {
            message.take(it.toInt())
        } ?: message

        val entry = LogEntry(
            timestamp = time ?: clock.currentTimeMillis(),
            level = when (level) {
                Level.DEBUG -> "DEBUG"
                Level.INFO -> "INFO"
                Level.WARN -> "WARN"
                Level.ERROR -> "ERROR"
                Level.NONE -> "NONE"
            },
            category = tag.marker,
            sessionId = sessionIdProvider.name,
            userId = userStore.userProperties.get().userId,
            message = safeMessage
        )

        // The result is ignored, so an entry offered to a closed channel is silently dropped.
        channel.trySend(entry)
    }

    private suspend fun flush() {
        // Receives until the first empty poll, so entries queued while draining can join this
        // batch.
        val logs = generateSequence(::nextEntry).toList()
        if (logs.isEmpty()) return
        val request = buildRequest(logs)
        try {
            api.send(request)
        } catch (e: Throwable) {
            // put the drained entries back so a later flush can retry them
            if (CaldeDexToggles.isRemoteLoggerRequeueFailedEntriesEnabled) {
                // Requeued entries land behind newer ones, and near capacity they may evict older
                // entries.
                logs.forEach(::requeue)
            }
            // Rethrown so the loop's catch sees the failure and keeps the ticker running.
            throw e
        }
    }

    private fun requeue(entry: LogEntry) {
        channel.trySend(entry)
    }

    private fun nextEntry(): LogEntry? = channel.tryReceive().getOrNull()

    private suspend fun buildRequest(logs: List<LogEntry>): LogRequestDto {
        val appConfig = AppInfoLogDto(
            appInfo.appKey,
            appInfo.appVersion,
            appInfo.bundleId,
            appInfo.clientVersion,
            enabled,
            verbose
        )
        // Device details are collected again on every flush, not cached.
        val deviceInfo = requestBuilder.collectDeviceInfo()
        val deviceConfig = deviceInfo.toDeviceConfigLogDto()
        return LogRequestDto(
            app = appConfig,
            device = deviceConfig,
            logs = logs
        )
    }

    /**
     * Screen size becomes text such as "1080x2400", and the tablet flag is true only for the exact
     * value "tablet". The empty-ifa flag is derived from ifa, and the time zone is read at build
     * time.
     */
    private fun DeviceInfo.toDeviceConfigLogDto() = DeviceConfigLogDto(
        os,
        osv,
        model,
        make,
        language,
        country,
        connectionType,
        carrier,
        "${w}x$h",
        deviceType == "tablet",
        TimeZone.getDefault().id,
        ifa,
        ifa.isEmpty(),
        ua
    )

    companion object {
        private const val CHANNEL_CAPACITY = 10_000
        // Delay between flushes, in milliseconds.
        private const val SEND_DELAY = 5_000L
    }

}
