/*
 * Gson target for one obstruction rule with a name, a window and an optional matcher. The setters
 * are private, so only reflection fills the fields. Reading name or window before they are set
 * throws UninitializedPropertyAccessException, and matcher stays null when its key is absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class ObstructionRuleDto {
    @SerializedName("name")
    lateinit var name: String
        private set

    @SerializedName("window")
    lateinit var window: ObstructionWindow
        private set

    @SerializedName("matcher")
    var matcher: AdInventoryFilters? = null
        private set
}
