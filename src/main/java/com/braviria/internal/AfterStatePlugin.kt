/*
 * Installs a suspend handler on an HttpClient. It builds a value named "AfterState", registers it
 * through client.n(), and attaches a block there that wraps its receiver in PipelineCallContext
 * and calls the handler with c().
 */
package com.braviria.internal

import io.ktor.client.HttpClient

object AfterStatePlugin : io.ktor.client.plugins.api.a_2<suspend PipelineCallContext.(io.ktor.client.statement.c_2) -> Unit> {
    override fun install(client: HttpClient, handler: suspend PipelineCallContext.(io.ktor.client.statement.c_2) -> Unit) {
        val afterState = io.ktor.util.pipeline.g_2("AfterState")
        client.n().j(io.ktor.client.statement.b_2.g.c(), afterState)
        // Перехватчик новой фазы "AfterState" передаёт handler-у контекст и subject конвейера.
        client.n().l(afterState) {
            handler(PipelineCallContext(this), c())
        }
    }
}
