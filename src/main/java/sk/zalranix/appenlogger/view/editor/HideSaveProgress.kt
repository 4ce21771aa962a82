/*
 * A suspend function object that hides the editor's progress overlay and spinner; it changes
 * views, so it must run on the main thread.
 */
package sk.zalranix.appenlogger.view.editor

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class HideSaveProgress(
    private val activity: EditorActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.progressOverlay.visibility = View.GONE
        activity.progress.visibility = View.GONE
    }
}
