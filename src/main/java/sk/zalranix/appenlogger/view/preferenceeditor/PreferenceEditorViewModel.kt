/*
 * Declares a ViewModel with no state, which the activity obtains lazily.
 */
package sk.zalranix.appenlogger.view.preferenceeditor

import androidx.lifecycle.ViewModel

class PreferenceEditorViewModel : ViewModel() {}
