package com.drabenex.caldedex.core.domain.cmp

import com.drabenex.caldedex.core.api.entities.CMPDebugSettings

/** What a consent-info update asks of the CMP: the under-age tag and the debug geography. */
class CMPParams(
    val isChildDirected: Boolean,
    val cmpDebugSettings: CMPDebugSettings?,
)
