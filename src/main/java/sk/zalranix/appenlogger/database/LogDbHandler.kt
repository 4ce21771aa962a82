/*
 * Stores log entries and traffic byte counts in the logger database and reads them back. One
 * shared instance comes from the companion get, and its onCreate builds both tables from the
 * statements the parent class defines. Each write inserts a single row inside a transaction. Each
 * read runs one cursor query and closes the cursor afterwards. On an exception, a read passes the
 * error to ALogger.e and returns what it gathered so far, or 0.
 */
package sk.zalranix.appenlogger.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.data.LogType
import sk.zalranix.appenlogger.data.TrafficDirection
import sk.zalranix.appenlogger.log.ALogger
import sk.zalranix.appenlogger.utils.TimeUtils.toDateTimeFull

/*
 * Defines a tag constant that is visible only within this file.
 */
private const val TAG: String = "LogDbHandler"

class LogDbHandler(context: Context) : LogDbHelper(context) {
    companion object {
        private var instance: LogDbHandler? = null

        @Synchronized
        fun get(context: Context): LogDbHandler {
            if (instance == null) {
                instance = LogDbHandler(context)
            }
            return instance!!
        }

    }

    /**
     * Runs when the database file is first created; both statements use IF NOT EXISTS.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(CREATE_LOG_TABLE)
        db?.execSQL(CREATE_TRAFFIC_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Delegates to the default downgrade handling of SQLiteOpenHelper.
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }

    fun logEvent(log: LogContainer) {
        try {
            val db = writableDatabase
            try {
                db.beginTransaction()
                val content = ContentValues()
                content.put(TAG, log.tag)
                // The level is stored by enum name so that getLogs can rebuild it with valueOf.
                content.put(LEVEL, log.level.name)
                content.put(TIMESTAMP, log.timestamp)
                content.put(DESCRIPTION, log.message)
                db.insert(LOG_TABLE_NAME, null, content)
                // The insert is committed only when this line is reached; if insert throws,
                // endTransaction rolls the transaction back.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                ALogger.e(TAG, "logEvent", e)
            }
            db.endTransaction()
        } catch (e: Exception) {
            ALogger.e(TAG, "logEvent", e)
        }
    }

    fun getLog(): String {
        val logBuilder = StringBuilder()
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            // Takes the newest 1000 rows by timestamp and renders each one as "time - tag -
            // description" on its own line; the level is left out.
            cursor = db.query(
                LOG_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                "$TIMESTAMP DESC",
                "1000"
            )
            if (cursor.moveToFirst()) {
                do {
                    // Timestamps are stored as milliseconds and formatted by toDateTimeFull for
                    // display.
                    val time = toDateTimeFull(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)))
                    val tag = cursor.getString(cursor.getColumnIndex(TAG))
                    val description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))

                    logBuilder.append("$time - $tag - $description \n")
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            ALogger.e(TAG, "getLog", e)
        }
        cursor?.close()
        return logBuilder.toString()
    }

    fun getLogs(from: Long, limit: Int): ArrayList<LogContainer> {
        val array = arrayListOf<LogContainer>()
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            // Keeps only rows strictly newer than from, newest first, and at most limit of them.
            cursor = db.query(
                LOG_TABLE_NAME,
                null,
                "$TIMESTAMP > ?",
                arrayOf(from.toString()),
                null,
                null,
                "$TIMESTAMP DESC",
                "$limit"
            )
            if (cursor.moveToFirst()) {
                do {
                    val timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP))
                    val levelString = cursor.getString(cursor.getColumnIndex(LEVEL))
                    val tag = cursor.getString(cursor.getColumnIndex(TAG))
                    val description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))
                    // valueOf throws for a level name that matches no LogType. The catch then ends
                    // the loop, and the rows already added are returned.
                    val level = LogType.valueOf(levelString)
                    array.add(LogContainer(level, timestamp, tag, description))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            ALogger.e(TAG, "getLog", e)
        }
        cursor?.close()
        return array
    }

    fun logTraffic(data: Long, direction: TrafficDirection, description: String) {
        val db = writableDatabase
        try {
            db.beginTransaction()
            val content = ContentValues()
            content.put(DATA, data)
            // The timestamp is taken at insert time rather than supplied by the caller.
            content.put(TIMESTAMP, System.currentTimeMillis())
            content.put(DIRECTION, direction.name)
            content.put(DESCRIPTION, description)
            db.insert(TRAFFIC_TABLE_NAME, null, content)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            ALogger.e(TAG, "logTraffic", e)
        }
        db.endTransaction()
    }

    fun getTotalTraffic(start: Long, end: Long): Long {
        var traffic: Long = 0
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            // Sums the data column over the rows logged from start to end.
            cursor = db.query(
                TRAFFIC_TABLE_NAME,
                arrayOf("SUM($DATA)"),
                "$TIMESTAMP BETWEEN ? AND ?",
                arrayOf(start.toString(), end.toString()),
                null,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                traffic = cursor.getLong(0)
            }
        } catch (e: Exception) {
            ALogger.e(TAG, "getTotalTraffic", e)
        }
        cursor?.close()
        return traffic
    }

    fun getUpwardTraffic(start: Long, end: Long): Long {
        var traffic: Long = 0
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            // Same sum, limited to rows whose direction column holds the UPWARD name written by
            // logTraffic.
            cursor = db.query(
                TRAFFIC_TABLE_NAME,
                arrayOf("SUM($DATA)"),
                "$DIRECTION=? AND $TIMESTAMP BETWEEN ? AND ?",
                arrayOf(TrafficDirection.UPWARD.name, start.toString(), end.toString()),
                null,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                traffic = cursor.getLong(0)
            }
        } catch (e: Exception) {
            ALogger.e(TAG, "getUpwardTraffic", e)
        }
        cursor?.close()
        return traffic
    }

    fun getDownwardTraffic(start: Long, end: Long): Long {
        var traffic: Long = 0
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            // Mirrors getUpwardTraffic with the DOWNWARD name.
            cursor = db.query(
                TRAFFIC_TABLE_NAME,
                arrayOf("SUM($DATA)"),
                "$DIRECTION=? AND $TIMESTAMP BETWEEN ? AND ?",
                arrayOf(TrafficDirection.DOWNWARD.name, start.toString(), end.toString()),
                null,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                traffic = cursor.getLong(0)
            }
        } catch (e: Exception) {
            ALogger.e(TAG, "getDownwardTraffic", e)
        }
        cursor?.close()
        return traffic
    }

}
