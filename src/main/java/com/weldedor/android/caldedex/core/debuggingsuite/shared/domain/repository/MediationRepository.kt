package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Mediator

/** The mediators the suite reports on, one per id. */
internal interface MediationRepository {
    fun getList(): List<Mediator>
    fun exists(id: String): Boolean
    fun save(mediator: Mediator)
}
