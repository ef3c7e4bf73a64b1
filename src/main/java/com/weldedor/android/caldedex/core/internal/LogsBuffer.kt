/*
 * Buffers log messages inside one actor coroutine, so senders from any coroutine append without
 * locks. flush sends a command carrying a deferred, and the actor answers it with every message
 * received before that command, then empties the buffer. The channel hands commands over in send
 * order.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor

internal class LogsBuffer(scope: CoroutineScope) {

    internal sealed class LogCommand
    internal class LogMessage(val message: String) : LogCommand()
    private class FlushCommand(val deferred: CompletableDeferred<List<String>>) : LogCommand()

    // Collects log messages and hands a snapshot of them to each flush request
    internal val channel = scope.actor<LogCommand> {
        val buffer = ArrayList<String>()
        for (command in channel) {
            when (command) {
                is LogMessage -> buffer.add(command.message)
                is FlushCommand -> {
                    // toList copies the buffer before clear runs, so the list given to the caller
                    // is not emptied with it.
                    command.deferred.complete(buffer.toList())
                    buffer.clear()
                }
            }
        }
    }

    suspend fun flush(): List<String> {
        val deferred = CompletableDeferred<List<String>>()
        channel.send(FlushCommand(deferred))
        return deferred.await()
    }
}
