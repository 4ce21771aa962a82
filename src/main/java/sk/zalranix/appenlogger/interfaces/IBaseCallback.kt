/*
 * Declares one callback that takes an action and optional data, defaulting to null.
 */
package sk.zalranix.appenlogger.interfaces

interface IBaseCallback {

    fun onAction(action: Any, data: Any? = null)
}
