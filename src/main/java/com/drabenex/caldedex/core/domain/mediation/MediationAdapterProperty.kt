package com.drabenex.caldedex.core.domain.mediation

/** A value handed to or from an adapter: unchanged since it was last told, or updated to a new value. */
sealed class MediationAdapterProperty {
    object Unchanged : MediationAdapterProperty()
    data class Updated<T>(val value: T) : MediationAdapterProperty()
}
