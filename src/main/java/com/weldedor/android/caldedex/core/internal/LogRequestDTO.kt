package com.weldedor.android.caldedex.core.internal

/**
 * One batch of log entries to caldedex/logs, with the app and the device at the time of sending.
 */
internal data class LogRequestDTO(
    val app: AppInfoLogDto,
    val device: DeviceConfigLogDto,
    val logs: List<LogEntry>,
)

internal typealias LogRequestDto = LogRequestDTO
