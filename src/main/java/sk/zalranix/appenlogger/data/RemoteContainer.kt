/*
 * Serializable record of an id, action, message and optional payload.
 */
package sk.zalranix.appenlogger.data

import java.io.Serializable

data class RemoteContainer(
    val id: String,
    val action: String,
    val message: String,
    val data: Any?
): Serializable
