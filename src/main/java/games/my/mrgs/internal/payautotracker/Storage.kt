/*
 * Suspending persistence for the auto-tracker. It stores the ids of receipts already validated and
 * the receipts still waiting to be sent.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Storage {

    suspend fun prepare()

    suspend fun readValidatedReceiptIds(): Set<String>
    suspend fun addValidatedReceiptIds(receiptIds: Set<String>)

    suspend fun readUnsentReceipts(): List<Receipt>
    suspend fun writeUnsentReceipts(receipts: List<Receipt>)
    suspend fun removeUnsentReceipts(receipts: List<Receipt>)
}
