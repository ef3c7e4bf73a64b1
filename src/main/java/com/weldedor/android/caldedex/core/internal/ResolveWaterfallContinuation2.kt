/*
 * Coroutine body for ResolveWaterfall.resolveWaterfall that takes a CoroutineScope and produces an
 * Either of WaterfallError or AdController. It runs as a two-state machine on label: state 0 calls
 * prepare and then runWaterfall, and state 1 returns the value it was resumed with.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(f = "ResolveWaterfall.kt", l = [122], i = [], s = [], n = [], m = "invokeSuspend", c = "com.drabenex.caldedex.core.domain.adprovider.waterfall.ResolveWaterfall\$resolveWaterfall\$2")
internal class ResolveWaterfallContinuation2(
    private val resolver: ResolveWaterfall,
    private val request: WaterfallRequest,
    completion: Continuation<Any?>?,
) : SuspendLambda(
    arity = 2,
    completion = completion,
), Function2<CoroutineScope, Continuation<Either<WaterfallError, AdController>>, Any?> {
    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ResolveWaterfallContinuation2(resolver, request, completion as Continuation<Any?>)

    /**
     * Each invocation builds a fresh instance with label 0 and starts it at once with a successful
     * Unit result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: CoroutineScope,
        completion: Continuation<Either<WaterfallError, AdController>>,
    ): Any? =
        ResolveWaterfallContinuation2(resolver, request, completion as Continuation<Any?>)
            .invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED

        return when (label) {
            0 -> {
                // getOrThrow rethrows if the body was started with a failed result.
                result.getOrThrow()
                resolver.prepare(request)
                // label is set before runWaterfall so that a later resume lands in state 1 instead
                // of running prepare again.
                label = 1
                val invokeSuspend = ResolveWaterfall.runWaterfall(resolver, request, this)
                // If runWaterfall suspended, COROUTINE_SUSPENDED is passed up to the caller;
                // otherwise its value is the final result.
                if (invokeSuspend == suspended) suspended else invokeSuspend
            }
            1 -> {
                // getOrThrow rethrows a failure delivered on resume; on success its value is the
                // coroutine's result.
                result.getOrThrow()
            }
            else ->
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
