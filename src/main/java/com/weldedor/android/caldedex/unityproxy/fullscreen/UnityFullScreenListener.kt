package com.weldedor.android.caldedex.unityproxy.fullscreen

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.ShowErrorDto

/** The game's listener of the simplified API's interstitials and app-open ads; Unity hands in its C# implementation (AndroidJavaProxy). */
interface UnityFullScreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)
    fun onShowed(placementId: String)
    fun onClicked(placementId: String)
    fun onDismissed(placementId: String)
    fun onFailedToShow(placementId: String, showError: ShowErrorDto)
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
}
