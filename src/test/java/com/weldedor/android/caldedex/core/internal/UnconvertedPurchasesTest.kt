/*
 * Checks that stored purchases with no USD amount are grouped under the UNCONVERTED flow.
 * Notifying them converts only those for which the amount lookup returns a value. Here t1 gets 4.4
 * and leaves the pending list while t2 stays, and the report over 0 to 5000 then shows 4.4 for
 * gems.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnconvertedPurchasesTest {
    @Test
    fun aPurchaseNotifiedAgainIsConvertedOnlyWhenTheBackendGivesItsUsdAmount() = runBlocking {
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        val dao = ServiceLocator.purchaseDatabase.value.purchaseDao()
        dao.insertPurchase(PurchaseEntity("t1", "s1", 1_000, 4.0, "EUR", null, "gems", null))
        dao.insertPurchase(PurchaseEntity("t2", "s1", 2_000, 9.0, "EUR", null, "gems", null))
        val repository = ServiceLocator.purchaseRepository.value

        val byFlow = repository.fold(onError = { emptyMap() }) { entries ->
            entries.groupBy { AppPurchaseNotifyStatus.fromValue(it.notifyStatus).flowId }.mapValues { (_, value) -> value.map { it.id } }
        }
        assertEquals(mapOf("UNCONVERTED" to listOf("t1", "t2")), byFlow)

        // The lookup gives an amount for t1 only; returning null leaves t2 unconverted.
        repository.notifyUnconvertedPurchases(byFlow.getValue("UNCONVERTED")) { if (it.id == "t1") 4.4 else null }

        assertEquals(listOf("t2"), repository.fold(onError = { null }) { entries -> entries.map { it.id } })
        assertEquals(listOf(PurchasesStatsReportEntity("gems", 2, 4.4, 1)), repository.getReport(0, 5_000).products)
    }
}
