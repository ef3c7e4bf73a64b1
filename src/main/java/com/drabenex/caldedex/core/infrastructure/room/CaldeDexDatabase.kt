/*
 * Room database at schema version 5 with StatsEntry and RecordEntity tables and schema export
 * turned off; callers reach both tables only through the abstract dao accessor, whose
 * implementation Room generates.
 */
package com.drabenex.caldedex.core.infrastructure.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldedor.android.caldedex.core.internal.RecordEntity
import com.weldedor.android.caldedex.core.internal.StatsEntry
import com.weldedor.android.caldedex.core.internal.WaterfallResultDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Database(entities = [StatsEntry::class, RecordEntity::class], version = 5, exportSchema = false)
internal abstract class CaldeDexDatabase: RoomDatabase() {
    companion object {
        private var instance: CaldeDexDatabase? = null

        init {
            CoroutineScope(Dispatchers.IO)
        }

    }

    internal abstract fun dao(): WaterfallResultDao
}
