/*
 * Holds the table names, column names and CREATE statements for the log and traffic tables, and
 * opens the database under the shared name and version. Both tables use the same timestamp and
 * description column names. Subclasses must run both CREATE statements from onCreate.
 */
package sk.zalranix.appenlogger.database

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

/*
 * File name and schema version that LogDbHelper passes to SQLiteOpenHelper.
 */
internal const val DATABASE_NAME = "logger.sqlite"
internal const val DATABASE_VERSION = 1

abstract class LogDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    protected val LOG_TABLE_NAME = "log"
    protected val TIMESTAMP = "timestamp"
    protected val LEVEL = "level"
    protected val TAG = "tag"
    protected val DESCRIPTION = "description"

    protected val CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS $LOG_TABLE_NAME(" +
            "$TIMESTAMP INTEGER," +
            "$LEVEL TEXT," +
            "$TAG TEXT," +
            "$DESCRIPTION TEXT)"

    protected val TRAFFIC_TABLE_NAME = "data_traffic"
    protected val DATA = "data"
    protected val DIRECTION = "direction"

    protected val CREATE_TRAFFIC_TABLE = "CREATE TABLE IF NOT EXISTS $TRAFFIC_TABLE_NAME(" +
            "$TIMESTAMP INTEGER," +
            "$DATA INTEGER," +
            "$DIRECTION TEXT," +
            "$DESCRIPTION TEXT)"

}
