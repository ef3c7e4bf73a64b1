/*
 * Mirrors UserProperties with plain values and converts in both directions: from builds the DTO,
 * and toUserProperties rebuilds the core object. The nested purchase summary and custom properties
 * are converted by their own DTO classes.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.UserProperties
import java.util.Date

class UserPropertiesDto(
    val userId: String?,
    val installDate: Long?,
    val inAppPurchaseSummary: InAppPurchaseSummaryDto?,
    val customProperties: CustomPropertiesDto?
) {
    companion object {
        fun from(userProperties: UserProperties): UserPropertiesDto {
            return UserPropertiesDto(
                userId = userProperties.userId,
                installDate = userProperties.installDate?.time,
                inAppPurchaseSummary = userProperties.purchaseSummary?.let { InAppPurchaseSummaryDto.from(it) },
                customProperties = CustomPropertiesDto.from(userProperties.customProperties)
            )
        }
    }

    internal fun toUserProperties(): UserProperties {
        val inAppPurchaseSummary = inAppPurchaseSummary?.toInAppPurchaseSummary()
        val installedDate = installDate?.let { Date(it) }

        // If customProperties is null or converts to null, the second constructor call leaves out
        // that argument, so UserProperties uses its own default.
        return customProperties?.toCustomProperties()?.let {
            UserProperties(
                userId = userId,
                installDate = installedDate,
                purchaseSummary = inAppPurchaseSummary,
                customProperties = it
            )
        } ?: UserProperties(
            userId = userId,
            installDate = installedDate,
            purchaseSummary = inAppPurchaseSummary
        )
    }

}
