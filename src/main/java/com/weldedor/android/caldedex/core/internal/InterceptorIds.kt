package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** The registry's priority for each interceptor class: classes registered first run first. */
internal class InterceptorIds {
    class InterceptorId(val id: Int)

    private val ids = ConcurrentHashMap<KClass<*>, InterceptorId>()

    @Synchronized
    fun idFor(interceptorClass: KClass<*>): InterceptorId =
        ids.getOrPut(interceptorClass) { InterceptorId(ids.size) }

    companion object {
        val factory = InterceptorIds()
    }
}
