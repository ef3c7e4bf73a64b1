package com.weldedor.android.caldedex.core.internal

import okhttp3.Interceptor

internal class PrioritizedInterceptor(val priority: Int, val interceptor: Interceptor) : Comparable<PrioritizedInterceptor> {
    // Equal priorities are ordered by hash code within the same interceptor class, otherwise by class name.
    override fun compareTo(other: PrioritizedInterceptor) =
        when {
            // A lower priority value sorts first.
            this.priority != other.priority -> this.priority.compareTo(other.priority)
            // Distinct interceptors with equal priority do not compare as 0, so a sorted set keeps
            // both.
            this.interceptor == other.interceptor -> 0
            this.interceptor.javaClass == other.interceptor.javaClass ->
                this.interceptor.hashCode().compareTo(other.interceptor.hashCode())
            else -> this.interceptor.javaClass.name.compareTo(other.interceptor.javaClass.name)
        }
}
