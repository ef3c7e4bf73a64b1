package com.weldedor.android.caldedex.core.internal

/**
 * One IAB bit string (IABTCF_PurposeConsents): level n is the n-th character, '1' for consent.
 * Null while no string is stored or the level lies outside it.
 */
open class ConsentPreferenceStore : PreferenceStore {
    @Volatile
    private var value: String? = null

    override fun setStringValue(value: String?) {
        this.value = value
    }

    override fun getBoolean(key: Int): Boolean? = value?.getOrNull(key - 1)?.let { it == '1' }
}
