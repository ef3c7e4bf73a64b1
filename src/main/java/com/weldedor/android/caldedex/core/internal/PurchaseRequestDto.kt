/*
 * Defines the Gson-serialized body of a purchase report and a factory that builds it from a
 * Purchase. The factory copies the purchase entity into a PurchaseEvent2 and converts app, SDK,
 * device, consent, user properties and session metrics through their own factories or mappers. The
 * caller's user context and the test and verbose flags pass straight through.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.google.gson.annotations.SerializedName as JsonKey

/**
 * JSON names come from the JsonKey annotations, so lifeTimeScopeDto is written as lts and
 * userContext as context, and renaming a Kotlin property leaves the JSON unchanged.
 */
internal data class PurchaseRequestDto(
    @field:JsonKey("purchase") val purchase: PurchaseEvent2,
    @field:JsonKey("session_id") val sessionId: String,
    @field:JsonKey("app") val app: AppInfo,
    @field:JsonKey("sdk") val sdk: SdkInfoDto,
    @field:JsonKey("test") val test: Boolean,
    @field:JsonKey("verbose") val verbose: Boolean,
    @field:JsonKey("device") val device: DeviceDto?,
    @field:JsonKey("consent") val consent: ConsentDataDto,
    @field:JsonKey("user_properties") val userProperties: UserPropertiesDto,
    @field:JsonKey("lts") val lifeTimeScopeDto: SessionMetricsDto?,
    @field:JsonKey("ab_tests") val abTests: List<AdRef>?,
    @field:JsonKey("context") val userContext: UserContextDto?,
) {
    object Factory {
        /**
         * Inside the entity's run block, bare names such as id, sessionId and date resolve to the
         * entity, so the event's session id is the entity's while the top-level one is the
         * Purchase's; abTests stays null when the purchase has none.
         */
        fun create(
            purchase: Purchase,
            userContext: UserContextDto?,
        ): PurchaseRequestDto =
            PurchaseRequestDto(
                purchase = purchase.entity.run {
                    // The event's timestamp is the entity's date (ms) divided by 1_000, in seconds;
                    // 12_345_678 becomes 12_345 and the remainder is dropped.
                    PurchaseEvent2(
                        eventId = id,
                        sessionId = sessionId,
                        timestamp = date / 1_000,
                        amount = amount,
                        currency = currency,
                        sku = sku,
                        productName = name,
                    )
                },
                sessionId = purchase.sessionId,
                app = AppInfoFactory.create(purchase.context),
                sdk = DeviceInfoFactory.create(purchase.context),
                device = DeviceDto.fromSnapshot(purchase.deviceInfo),
                consent = ConsentDataDto.fromSettings(purchase.consent),
                userProperties = UserPropertiesDto.from(purchase.userProperties),
                lifeTimeScopeDto = SessionMetricsDto.Mapper.fromDomain(purchase.sessionMetrics.metrics),
                abTests = purchase.abTests?.map { AdRef(it.id, it.type, it.name, it.group) },
                userContext = userContext,
                test = purchase.test,
                verbose = purchase.verbose,
            )
    }
}
