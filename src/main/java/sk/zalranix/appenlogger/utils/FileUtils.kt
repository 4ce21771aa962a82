/*
 * Serializes any object to JSON with Gson and writes it to a file, logging instead of throwing
 * when serialization or writing fails.
 */
package sk.zalranix.appenlogger.utils

import android.util.Log
import com.google.gson.Gson
import java.io.File

private const val TAG = "FileUtils"

object FileUtils {
    fun save(file: File, payload: Any) {
        runCatching { Gson().toJson(payload) }
            .onSuccess { saveRaw(file, it) }
            .onFailure { Log.e(TAG, "save", it) }
    }

    fun saveRaw(file: File, text: String) {
        runCatching { file.writeText(text) }.onFailure { Log.e(TAG, "saveRaw", it) }
    }
}
