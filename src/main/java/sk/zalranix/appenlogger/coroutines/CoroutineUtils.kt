/*
 * Shorthand for moving and launching coroutines on the Default, Main and IO dispatchers. The
 * with-functions suspend the caller while block runs on the chosen dispatcher and return its
 * result. The LifecycleOwner launchers start block only once the owner reaches STARTED, while the
 * ViewModel launchers start it at once in viewModelScope, which cancels it when the ViewModel is
 * cleared.
 */
package sk.zalranix.appenlogger.coroutines

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

//region WITH Suspending functions}
suspend fun <T> withDefault(block: suspend CoroutineScope.() -> T)
        = withContext(Dispatchers.Default, block)

suspend fun <T> withUI(block: suspend CoroutineScope.() -> T)
        = withContext(Dispatchers.Main, block)

suspend fun <T> withIO(block: suspend CoroutineScope.() -> T)
        = withContext(Dispatchers.IO, block)
//endregion

//region   LifecycleOwner launch{}
fun LifecycleOwner.launchDefault(block: suspend CoroutineScope.() -> Unit): Job {
    return lifecycleScope.launchWhenStarted(Dispatchers.Default, block)
}

fun LifecycleOwner.launchIO(block: suspend CoroutineScope.() -> Unit): Job {
    return lifecycleScope.launchWhenStarted(Dispatchers.IO, block)
}

/**
 * The inner call resolves to LifecycleCoroutineScope's own one-argument launchWhenStarted, because
 * members win over extensions, so this does not recurse. Pausing below STARTED applies to the
 * outer coroutine; once withContext moves block to another dispatcher, block keeps running until
 * it returns or the lifecycle is destroyed.
 */
private fun LifecycleCoroutineScope.launchWhenStarted(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return launchWhenStarted {
        withContext(context, block)
    }
}
//endregion

//region VIEW MODEL launch {}
fun ViewModel.getJob() = viewModelScope.coroutineContext[Job]!!

fun ViewModel.launchDefault(block: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launch(Dispatchers.Default, block = block)
}

fun ViewModel.launchUI(block: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launch(Dispatchers.Main, block = block)
}

fun ViewModel.launchIO(block: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launch(Dispatchers.IO, block = block)
}

/**
 * viewModelScope's job is a SupervisorJob, so cancelChildren stops every coroutine launched in the
 * scope but leaves the scope open for new launches.
 */
fun ViewModel.getSuperVisorJob() = viewModelScope.coroutineContext[Job]

fun ViewModel.cancelChildren() {
    getSuperVisorJob()?.cancelChildren()
}
//endregion
