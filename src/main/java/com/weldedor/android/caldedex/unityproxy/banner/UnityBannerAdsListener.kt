package com.weldedor.android.caldedex.unityproxy.banner

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto

/** The game's listener of the simplified API's banners; Unity hands in its C# implementation (AndroidJavaProxy). */
interface UnityBannerAdsListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)
    fun onClicked(placementId: String)
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
}
