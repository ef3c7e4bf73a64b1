package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.UserProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The user properties the app saves are kept whole, keep the attribution set before them, whose
 * values are sanitized to JSON-safe ones, and hand their user id on to the consent source.
 */
@RunWith(RobolectricTestRunner::class)
class UserPropertiesStoreTest {

    @Test
    fun savedPropertiesAreKeptWithTheSanitizedAttribution() {
        val store = ServiceLocator.userPropertiesRepository
        store.addCustomProperties(
            mapOf("source" to mapOf("a" to 1), "ratio" to 1.5f, "score" to Double.NaN, "paid" to true),
        )

        val saved = UserProperties("user-7", CustomProperties.Builder().addInt("level", 12).build())
        store.save(saved)

        val kept = store.userProperties.get()
        assertSame(saved, kept)
        assertEquals(mapOf("level" to 12), kept.customProperties.all)
        assertEquals(
            mapOf("source" to "{a=1}", "ratio" to 1.5, "score" to "NaN", "paid" to true),
            kept.attribution?.all,
        )
        assertEquals("user-7", ServiceLocator.consentInfoSource.value.getUserId())
    }
}
