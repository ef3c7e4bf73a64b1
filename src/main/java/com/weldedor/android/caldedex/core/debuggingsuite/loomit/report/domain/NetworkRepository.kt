package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Network

/** The networks the suite knows by id. */
internal interface NetworkRepository {
    fun list(): List<Network>
    fun listById(ids: List<String>): List<Network>
    fun save(list: List<Network>)
}
