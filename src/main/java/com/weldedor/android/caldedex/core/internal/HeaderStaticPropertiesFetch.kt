/*
 * Fills the shared HeaderInterceptor user ID, advertising ID and country only while each is still
 * empty, so values that are already set are never overwritten.
 */
package com.weldedor.android.caldedex.core.internal

internal class HeaderStaticPropertiesFetch(
    private val owner: HeaderInterceptor
) {

    suspend fun fetch() {
        // A null user ID is stored as an empty string, so a later fetch tries it again.
        HeaderInterceptor.userId = HeaderInterceptor.userId.ifEmpty { owner.deviceInfo.userProperties.get().userId ?: "" }
        HeaderInterceptor.xifa = HeaderInterceptor.xifa.ifEmpty { owner.configRepository.getAdvertisingId() }
        HeaderInterceptor.countryIso = HeaderInterceptor.countryIso.ifEmpty{ owner.consentStore.execute().countryIso }
    }

}
