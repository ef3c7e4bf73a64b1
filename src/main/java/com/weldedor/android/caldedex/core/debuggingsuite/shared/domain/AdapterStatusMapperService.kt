/*
 * Turns one adapter's information into its status while suspending, and may return null when no
 * status results.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterStatus

internal interface AdapterStatusMapperService {
    suspend fun mapStatus(information: AdapterInformation): AdapterStatus?
}
