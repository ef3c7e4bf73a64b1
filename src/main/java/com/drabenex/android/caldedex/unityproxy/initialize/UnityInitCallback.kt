package com.drabenex.android.caldedex.unityproxy.initialize

import com.drabenex.android.caldedex.unityproxy.dto.InitResultDto

/** The game's side of the SDK's start; Unity hands in its C# implementation (AndroidJavaProxy). */
interface UnityInitCallback {
    fun onInitCompleted(result: InitResultDto)
}
