/*
 * File name and schema version that LogDbHelper passes to SQLiteOpenHelper.
 */
@file:JvmName("LogDbHelperKt")

package sk.zalranix.appenlogger.database

internal const val DATABASE_NAME = "logger.sqlite"
internal const val DATABASE_VERSION = 1
