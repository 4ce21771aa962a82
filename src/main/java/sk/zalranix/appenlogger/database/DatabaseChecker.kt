/*
 * Opens any SQLite file by name and reads its structure and contents without changing them. The
 * readable database is opened read-only, so the helper's version 1 is never written over the
 * file's own, and the open-helper callbacks never run. Each fetch method opens the readable
 * database, runs one query and closes its cursor, and table names always pass through quoteTable
 * before they enter SQL.
 */
package sk.zalranix.appenlogger.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseChecker(private val applicationContext: Context, name: String) :
    SQLiteOpenHelper(applicationContext, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    override fun getReadableDatabase(): SQLiteDatabase = SQLiteDatabase.openDatabase(
        applicationContext.getDatabasePath(databaseName).path, null, SQLiteDatabase.OPEN_READONLY
    )

    // Quotes a table name so that it can only be read as an identifier
    private fun quoteTable(table: String) = "\"" + table.replace("\"", "\"\"") + "\""

    fun fetchTables(): ArrayList<String> {
        val tables: ArrayList<String> = arrayListOf()
        // sqlite_master also lists indexes and triggers, so DISTINCT on tbl_name folds them into
        // the table they belong to.
        val c = readableDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master", null)
        if (c.moveToFirst()) {
            do {
                tables.add((c.getString(0)))
            } while (c.moveToNext())
        }
        c.close()
        return tables
    }

    /**
     * Returns one flat list: a single "l_new" marker, then each row's values followed by
     * "l_break". Two rows of two columns give [l_new, a1, b1, l_break, a2, b2, l_break], and an
     * empty result gives an empty list.
     */
    fun fetchTableData(table: String, limit: Int, offset: Int): ArrayList<Any> {
        val data: ArrayList<Any> = arrayListOf()
        val db = readableDatabase
        val c = db.rawQuery(
            "SELECT * FROM ${quoteTable(table)} LIMIT ? OFFSET ?",
            arrayOf(limit.toString(), offset.toString())
        )
        if (c.moveToFirst()) {
            data.add("l_new")
            do {
                val colsize = c.columnCount
                if (colsize > 0) {
                    var i = 0
                    do {
                        // i is advanced inside getType, so each read uses i - 1 to address the
                        // column whose type was just checked.
                        when (c.getType(i++)) {
                            Cursor.FIELD_TYPE_INTEGER -> data.add(c.getLong(i - 1))
                            Cursor.FIELD_TYPE_BLOB -> data.add(c.getBlob(i - 1))
                            Cursor.FIELD_TYPE_STRING -> data.add(c.getString(i - 1))
                            Cursor.FIELD_TYPE_FLOAT -> data.add(c.getFloat(i - 1))
                            Cursor.FIELD_TYPE_NULL -> data.add("null")
                            else -> data.add(c.getString(i - 1))
                        }
                    } while (i < colsize)
                }
                data.add("l_break")
            } while (c.moveToNext())
        }
        c.close()
        return data
    }

    fun runQuery(query: String) {

    }

    fun fetchTableColumns(table: String): ArrayList<String> {
        val cols = arrayListOf<String>()
        val db = readableDatabase
        var dbCursor: Cursor? = null
        try {

            // Column names come from the cursor itself, so an empty table still yields them; a
            // missing table throws and leaves the list empty.
            dbCursor = db.query(quoteTable(table), null, null, null, null, null, null)

            dbCursor.moveToFirst()
            cols.addAll(dbCursor.columnNames)

        } catch (e: Exception) {

        }

        dbCursor?.close()
        return cols
    }

    fun fetchTableSize(table: String): Int {
        var count = 0
        val db = readableDatabase
        var dbCursor: Cursor? = null
        try {

            // COUNT(*) returns a single row with one column; any failure leaves count at 0.
            dbCursor = db.rawQuery("SELECT COUNT(*) FROM ${quoteTable(table)}", null)
            dbCursor.moveToFirst()
            count = dbCursor.getInt(dbCursor.getColumnIndex(dbCursor.columnNames.first()))
        } catch (e: Exception) {

        }

        dbCursor?.close()
        return count
    }
}
