/*
 * Keeps one UserProperties snapshot in an AtomicReference and routes every setter, clearer and
 * merge through updateUserProperties. That method swaps in a value built by a companion helper,
 * logs it and reports its userId to the mediator. Most helpers build a fresh UserProperties that
 * copies the untouched fields and then re-attaches the current attribution, since attribution is
 * assigned after construction rather than passed to the constructor. Custom-property setters
 * rebuild CustomProperties through a Builder seeded with the existing entries, so each call
 * changes one key and keeps the rest.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.CustomProperties.Builder
import com.drabenex.caldedex.core.api.entities.InAppPurchaseSummary
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.mediation.UserIdListener
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.sanitizeJsonValue
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

internal class UserPropertiesStore(internal val mediator: UserIdListener) {

    /**
     * The JvmName fixes the getter's JVM name. The reference is replaced as a whole on each
     * update, so readers see either the old snapshot or the new one.
     */
    @get:JvmName("getUserProperties\$com_weldedor_android_caldedex_core")
    internal val userProperties = AtomicReference(UserProperties())

    /**
     * Each typed setter returns the new snapshot, and each goes through updateUserProperties,
     * which logs the result and calls the mediator.
     */
    fun removeProperty(key: String): UserProperties = editCustomProperties { applyRemove(key) }

    fun setDoubleProperty(key: String, value: Double): UserProperties =
        editCustomProperties { applyDouble(key, value) }

    fun setIntProperty(key: String, value: Int) = editCustomProperties { applyInt(key, value) }

    fun setLongProperty(key: String, value: Long) = editCustomProperties { applyLong(key, value) }

    fun setStringProperty(key: String, value: String) = editCustomProperties { applyString(key, value) }

    fun setStringSetProperty(key: String, value: Set<String>) =
        editCustomProperties { applyStringSet(key, value) }

    fun setBooleanProperty(key: String, value: Boolean) =
        editCustomProperties { applyBoolean(key, value) }

    /**
     * A null installDate is stored as is and clears the previous date; the same holds for a null
     * userId or purchaseSummary below.
     */
    fun setInstallDate(installDate: Date?) = updateUserProperties { withInstallDate(installDate, it) }

    fun clearCustomProperties() = updateUserProperties { withClearedCustomProperties(it) }

    fun setNullableUserId(userId: String?) = updateUserProperties { withUserId(userId, it) }

    fun setPurchaseSummary(purchaseSummary: InAppPurchaseSummary?) =
        updateUserProperties { withPurchaseSummary(purchaseSummary, it) }

    /**
     * Clears userId, install date, purchase summary and custom properties but keeps attribution.
     */
    fun reset() = updateUserProperties(::resetUserProperties)

    private fun editCustomProperties(block: Builder.() -> Unit) = updateUserProperties { userProperties ->
        withEditedCustomProperties(block, userProperties)
    }

    /**
     * updateAndGet may run block more than once if another thread swaps the value first, so block
     * must be repeatable; updated ends up holding the value from the attempt that was stored. The
     * mediator is told the userId after every update, even when the userId did not change.
     */
    private fun updateUserProperties(block: (UserProperties) -> UserProperties): UserProperties {
        lateinit var updated: UserProperties
        userProperties.updateAndGet { block(it).also { updated = it } }
        CaldeDexLogger.info(Category.userProperties) { "Update userProperties: $updated" }
        mediator.onUserIdChanged(updated.userId)
        return updated
    }

    fun addCustomProperties(customProperties: Map<String, Any?>) {
        val sanitized = customProperties.mapValues { (_, value) ->
            value.sanitizeJsonValue()
        }
        // An empty input map skips the update, so nothing is logged and the mediator is not
        // called.
        if (sanitized.isNotEmpty()) {
            updateUserProperties { withMergedCustomProperties(sanitized, it) }
        }
    }

    /** Takes the properties the app set as a whole, as CaldeDexSdk.setUserProperties hands them. */
    fun save(properties: UserProperties) = mergeAttribution(properties)

    /**
     * The stored snapshot becomes the passed object itself, and its other current fields are
     * dropped. Its attribution is taken from the current snapshot only when it has none.
     */
    fun mergeAttribution(properties: UserProperties) {
        updateUserProperties {
            fillMissingAttribution(properties, it)
        }
    }

    /**
     * Helpers passed as update blocks. Each builds a fresh UserProperties, except
     * fillMissingAttribution, which returns its incoming argument.
     */
    private companion object {

        fun resetUserProperties(properties: UserProperties): UserProperties =
            UserProperties(null, null, null, CustomProperties()).also {
                it.attribution = properties.attribution
            }

        fun withUserId(userId: String?, properties: UserProperties) = UserProperties(
            userId,
            properties.installDate,
            properties.purchaseSummary,
            properties.customProperties,
        ).also { it.attribution = properties.attribution }

        fun withInstallDate(installDate: Date?, properties: UserProperties) = UserProperties(
            properties.userId,
            installDate,
            properties.purchaseSummary,
            properties.customProperties,
        ).also { it.attribution = properties.attribution }

        fun withPurchaseSummary(purchaseSummary: InAppPurchaseSummary?, properties: UserProperties) = UserProperties(
            properties.userId,
            properties.installDate,
            purchaseSummary,
            properties.customProperties,
        ).also { it.attribution = properties.attribution }

        fun Builder.applyRemove(key: String) = remove(key)

        fun Builder.applyString(key: String, value: String) = addString(key, value)

        fun Builder.applyStringSet(key: String, value: Set<String>) = addStringSet(key, value)

        fun Builder.applyBoolean(key: String, value: Boolean) = addBoolean(key, value)

        fun Builder.applyInt(key: String, value: Int) = addInt(key, value)

        fun Builder.applyLong(key: String, value: Long) = addLong(key, value)

        fun Builder.applyDouble(key: String, value: Double) = addDouble(key, value)

        fun withClearedCustomProperties(properties: UserProperties) = UserProperties(
            properties.userId,
            properties.installDate,
            properties.purchaseSummary,
            CustomProperties(),
        ).also { it.attribution = properties.attribution }

        // Keeps the current attribution when the incoming properties carry none.
        fun fillMissingAttribution(incoming: UserProperties, current: UserProperties): UserProperties {
            // This mutates incoming, so a retried updateAndGet attempt finds attribution already
            // set and keeps it.
            if (incoming.attribution == null) {
                incoming.attribution = current.attribution
            }
            return incoming
        }

        fun withMergedCustomProperties(
            incoming: Map<String, Any>,
            properties: UserProperties,
        ): UserProperties {
            val existing = properties.attribution?.all.orEmpty()
            val merged = existing + incoming
            return UserProperties(
                userId = properties.userId,
                installDate = properties.installDate,
                purchaseSummary = properties.purchaseSummary,
                customProperties = properties.customProperties,
            ).also { it.attribution = buildCustomProperties(merged) }
        }

        /**
         * Dispatches on runtime type. Set elements that are not strings are dropped, and any other
         * type is stored as its toString. For example, "n" to 2.5f stores the string "2.5", and
         * setOf("a", 1) stores setOf("a").
         */
        fun buildCustomProperties(entries: Map<String, Any>): CustomProperties = Builder().apply {
            entries.forEach { (key, value) ->
                when (value) {
                    is String -> addString(key, value)
                    is Boolean -> addBoolean(key, value)
                    is Int -> addInt(key, value)
                    is Long -> addLong(key, value)
                    is Double -> addDouble(key, value)
                    is Set<*> -> addStringSet(key, value.filterIsInstance<String>().toSet())
                    else -> addString(key, value.toString())
                }
            }
        }.build()

        /**
         * Seeds the Builder with the current entries from all, applies the edit and builds a new
         * CustomProperties. For example, applyInt("level", 3) over {"name": "x"} yields both keys.
         */
        fun withEditedCustomProperties(
            block: Builder.() -> Unit,
            properties: UserProperties,
        ): UserProperties = UserProperties(
            properties.userId,
            properties.installDate,
            properties.purchaseSummary,
            Builder(properties.customProperties.all).apply(block).build(),
        ).also { it.attribution = properties.attribution }
    }
}
