/*
 * Defines the purchases Room database by hand. PurchaseDatabase declares the DAO, and
 * PurchaseDatabase_Impl supplies it lazily, creates the purchases table and its date index on
 * first creation, and starts invalidation tracking on each open.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/** The Room database of the purchases table. */
@Database(entities = [PurchaseEntity::class], version = 1, exportSchema = false)
internal abstract class PurchaseDatabase : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao
}

/** What Room's compiler would generate for [PurchaseDatabase]; Room.databaseBuilder finds it by this name. */
@Suppress("ClassName")
internal class PurchaseDatabase_Impl : PurchaseDatabase() {
    /**
     * Built on the first purchaseDao call and reused for every call after it.
     */
    private val dao by lazy { RoomDatabaseHolder(this) }

    override fun purchaseDao(): PurchaseDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // id is the primary key, so each purchase id appears at most once;
                        // amount_usd, sku and name are the only nullable columns.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `amount_usd` REAL, `sku` TEXT, `name` TEXT, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)")
                    }

                    // The schema has only version 1, so an upgrade runs no migration and changes
                    // nothing.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // Lets the invalidation tracker see writes to purchases, so its observers
                        // are told of changes.
                        internalInitInvalidationTracker(db)
                    }
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "purchases")

    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM `purchases`")
    }
}
