package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonKey

data class PurchaseRequestDto(
    @field:JsonKey("purchase") val purchase: PurchaseEvent,
    @field:JsonKey("session_id") val sessionId: String,
    @field:JsonKey("app") val app: AppDto,
    @field:JsonKey("sdk") val sdk: SdkDto,
    @field:JsonKey("test") val test: Boolean,
    @field:JsonKey("verbose") val verbose: Boolean,
    @field:JsonKey("device") val device: DeviceDto?,
    @field:JsonKey("consent") val consent: ConsentPayloadDto,
    @field:JsonKey("user_properties") val userProperties: UserPropertiesPayloadDto,
    @field:JsonKey("lts") val lifeTimeScopeDto: LifeTimeScopeDto?,
    @field:JsonKey("ab_tests") val abTests: List<AdRef>?,
    @field:JsonKey("context") val userContext: UserContextDto?,
) {
    object Factory {
        /**
         * app and sdk are both built from purchase.context. abTests stays null rather than an
         * empty list when the purchase has none.
         */
        fun create(
            purchase: Purchase,
            userContext: UserContextDto?,
        ): PurchaseRequestDto =
            PurchaseRequestDto(
                purchase = purchase.entity.run {
                    // timestampSeconds is the entity timestamp divided by 1_000; with an integral
                    // timestamp, 12_345_678 becomes 12_345 and the remainder is dropped.
                    PurchaseEvent(
                        eventId = eventId,
                        sessionId = sessionId,
                        timestampSeconds = timestamp / 1_000,
                        amount = amount,
                        currency = currency,
                        sku = sku,
                        productName = productName,
                    )
                },
                sessionId = purchase.sessionId,
                app = AppInfoFactory.create(purchase.context),
                sdk = DeviceInfoFactory.create(purchase.context),
                device = DeviceDto.Factory.fromSnapshot(purchase.deviceInfo),
                consent = ConsentPayloadDto.Factory.fromSettings(purchase.consent),
                userProperties = UserPropertiesPayloadDto.Factory.fromProperties(purchase.userProperties),
                lifeTimeScopeDto = LifeTimeScopeDto.Mapper.fromDomain(purchase.sessionMetrics.domain),
                abTests = purchase.abTests?.map { it.toDto() },
                userContext = userContext,
                test = purchase.test,
                verbose = purchase.verbose,
            )
    }
}
