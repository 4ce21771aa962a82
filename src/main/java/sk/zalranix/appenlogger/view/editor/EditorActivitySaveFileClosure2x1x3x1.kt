package sk.zalranix.appenlogger.view.editor

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class EditorActivitySaveFileClosure2x1x3x1(
    private val activity: EditorActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.progressOverlay.visibility = View.GONE
        activity.progress.visibility = View.GONE
    }
}
