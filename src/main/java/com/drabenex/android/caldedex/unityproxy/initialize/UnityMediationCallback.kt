package com.drabenex.android.caldedex.unityproxy.initialize

import com.drabenex.android.caldedex.unityproxy.dto.MediationResultDto

/** The game's side of the networks' start; Unity hands in its C# implementation (AndroidJavaProxy). */
interface UnityMediationCallback {
    fun onMediationInitCompleted(result: MediationResultDto)
}
