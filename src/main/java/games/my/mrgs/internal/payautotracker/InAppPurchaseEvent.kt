/*
 * Holds one purchase event for validation: its products, its receipt, and optional identifiers and
 * app details. The public constructor makes a fresh Builder, runs the given block on it, and hands
 * it to the private constructor. The private constructor copies each builder field into a
 * read-only property, so builder changes made after construction don't reach the event.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class InAppPurchaseEvent private constructor(
    val products: List<Product>,
    val receipt: Receipt,
    builder: Builder
) {
    /**
     * With no block, all nine optional fields stay null.
     */
    constructor(
        products: List<Product>,
        receipt: Receipt,
        block: (Builder) -> Unit = {}
    ) : this(products, receipt, Builder().also(block))

    /**
     * Each property reads its builder field once, during construction.
     */
    val appsflyerId: String? = builder.appsflyerId
    val userId: String? = builder.userId
    val deviceId: String? = builder.deviceId
    val idfa: String? = builder.idfa
    val idfv: String? = builder.idfv
    val localeCountryCode: String? = builder.localeCountryCode
    val installerSource: String? = builder.installerSource
    val appVersionName: String? = builder.appVersionName
    val appVersionBuild: String? = builder.appVersionBuild

    /**
     * Every field starts as null, and any field the block leaves unset stays null.
     */
    class Builder {
        var appsflyerId: String? = null
        var userId: String? = null
        var deviceId: String? = null
        var idfa: String? = null
        var idfv: String? = null
        var localeCountryCode: String? = null
        var installerSource: String? = null
        var appVersionName: String? = null
        var appVersionBuild: String? = null
    }
}
