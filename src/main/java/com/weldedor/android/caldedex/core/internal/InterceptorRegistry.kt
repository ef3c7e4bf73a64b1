/*
 * Runs a changeable set of OkHttp interceptors, in PrioritizedInterceptor's natural order, from
 * inside one interceptor. Each intercept call copies the concurrent set into a sorted snapshot and
 * wraps the real chain in SortedInterceptorChain. Every proceed steps to the next snapshot entry
 * and, after the last one, hands the request to the real chain. Adding or removing interceptors
 * during a call does not change that call's snapshot.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.SortedSet
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * An [InterceptorRegistry] is a global implementation of [Interceptor] to allow intercepting the [Chain] of [Interceptor]s
 */
object InterceptorRegistry : Interceptor {
    private val interceptors = ConcurrentSkipListSet<PrioritizedInterceptor>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val sorted = interceptors.toSortedSet()
        return SortedInterceptorChain(chain, sorted).proceed(chain.request())
    }

    fun addInterceptor(interceptor: Interceptor) {
        val id = InterceptorIds.factory.idFor(interceptor::class).id
        val prioritized = PrioritizedInterceptor(id, interceptor)

        // The set compares entries by PrioritizedInterceptor's ordering, so an entry that compares
        // equal to one already present is not added.
        interceptors.add(prioritized)
    }

    fun removeInterceptors(interceptorClass: KClass<*>) {
        // This matches the exact runtime class, so instances of subclasses stay registered.
        interceptors.removeAll { it.interceptor::class == interceptorClass }
    }

    private class SortedInterceptorChain(private val chain: Interceptor.Chain, private val sorted: SortedSet<PrioritizedInterceptor>) :
        Interceptor.Chain {
        /**
         * This starts at -1 so the first proceed uses entry 0. With two entries, the calls use 0,
         * then 1, and the third call goes to the real chain.
         */
        private var index = -1
        private var currentRequest: Request = chain.request()

        override fun call(): Call {
            return chain.call()
        }

        override fun connectTimeoutMillis(): Int {
            return chain.connectTimeoutMillis()
        }

        override fun connection(): Connection? {
            return chain.connection()
        }

        override fun proceed(request: Request): Response {
            index++
            return if (index < sorted.size) {
                val next = sorted.elementAt(index)
                currentRequest = request
                next.interceptor.intercept(this)
            } else {
                chain.proceed(request)
            }
        }

        override fun readTimeoutMillis(): Int {
            return chain.readTimeoutMillis()
        }

        override fun request(): Request {
            return currentRequest
        }

        override fun withConnectTimeout(
            timeout: Int,
            unit: TimeUnit,
        ): Interceptor.Chain {
            // This returns the real chain's variant, so proceeding on it continues in OkHttp's
            // chain instead of through the remaining snapshot entries.
            return chain.withConnectTimeout(timeout, unit)
        }

        override fun withReadTimeout(
            timeout: Int,
            unit: TimeUnit,
        ): Interceptor.Chain {
            return chain.withReadTimeout(timeout, unit)
        }

        override fun withWriteTimeout(
            timeout: Int,
            unit: TimeUnit,
        ): Interceptor.Chain {
            return chain.withWriteTimeout(timeout, unit)
        }

        override fun writeTimeoutMillis(): Int {
            return chain.writeTimeoutMillis()
        }
    }
}
