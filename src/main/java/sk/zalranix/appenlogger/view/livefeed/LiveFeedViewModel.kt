/*
 * Loads logs from the database on an IO coroutine, reverses their order and posts them as a new
 * list to the logs LiveData on the main thread.
 */
package sk.zalranix.appenlogger.view.livefeed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.database.LogDbHandler

class LiveFeedViewModel : ViewModel() {
    val logs = MutableLiveData<ArrayList<LogContainer>>()

    fun fetchLogs(context: Context, lastRead: Long, limit: Int = Int.MAX_VALUE) {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchedLogs =
                LogDbHandler.get(context).getLogs(lastRead, limit).reversed()
            // LiveData.value must be set on the main thread, so the result is switched back to it
            // before being assigned.
            withContext(Dispatchers.Main) {
                logs.value = ArrayList(fetchedLogs)
            }
        }
    }
}
