/*
 * Supplies hand-written DAOs with what Room would otherwise generate. select binds its arguments,
 * reads every row through read on Dispatchers.IO, then frees the cursor and query. execute binds
 * into a shared statement and runs it in a transaction on the caller's thread. statement wraps raw
 * SQL as a shared statement. schemaOpenHelper opens a version-1 database that runs the schema
 * statements only for a new file.
 */
package com.weldedor.android.caldedex.core.internal

import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What Room's compiler generates for the hand-written DAOs: a query's rows read off the main
 * thread, and a shared statement run in a transaction, each with its arguments bound in order.
 */
internal suspend fun <T> RoomDatabase.select(sql: String, vararg args: Any, read: (Cursor) -> T): List<T> =
    withContext(Dispatchers.IO) {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        statement.bindAll(args)
        val cursor = query(this@select, statement, false, null)
        try {
            // Each index moves the cursor forward once before read, so read sees every row in
            // order; a zero count gives an empty list.
            List(cursor.count) { cursor.moveToNext(); read(cursor) }
        } finally {
            cursor.close()
            statement.release()
        }
    }

internal fun RoomDatabase.execute(statement: SharedSQLiteStatement, vararg args: Any) {
    val bound = statement.acquire()
    try {
        // Binding comes before beginTransaction, so an argument that bindAll rejects throws with
        // no transaction open, and the outer finally still releases the statement.
        bound.bindAll(args)
        beginTransaction()
        try {
            bound.executeUpdateDelete()
            // Without this mark, endTransaction rolls the update back.
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    } finally {
        statement.release(bound)
    }
}

internal fun RoomDatabase.statement(sql: String) = object : SharedSQLiteStatement(this) {
    override fun createQuery() = sql
}

/**
 * Float and Double are matched before Number, so 2.5f binds as 2.5 instead of being truncated to
 * 2. The arguments ("s1", 3) bind the string s1 at index 1 and the long 3 at index 2; any other
 * type, such as Boolean, throws.
 */
internal fun SupportSQLiteProgram.bindAll(args: Array<out Any>) = args.forEachIndexed { index, value ->
    when (value) {
        is String -> bindString(index + 1, value)
        is Float, is Double -> bindDouble(index + 1, (value as Number).toDouble())
        is Number -> bindLong(index + 1, value.toLong())
        else -> error("Can't bind $value")
    }
}

/** The open helper of a hand-written database: a new database file gets the schema's tables; onOpen starts its invalidation tracker. */
internal fun schemaOpenHelper(config: DatabaseConfiguration, onOpen: (SupportSQLiteDatabase) -> Unit, vararg schema: String): SupportSQLiteOpenHelper =
    config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) = schema.forEach(db::execSQL)

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

                override fun onOpen(db: SupportSQLiteDatabase) = onOpen(db)
            }).build()
    )
