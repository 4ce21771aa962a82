/*
 * Produces a lowercase hex MD5 digest of an object's Gson JSON, so equal JSON yields equal
 * 32-character strings.
 */
package sk.zalranix.appenlogger.utils

import com.google.gson.Gson
import java.security.MessageDigest

object HashUtils {
    fun hash(data: Any): String = Gson().toJson(data).md5().hex()

    private fun String.md5(): ByteArray
            = MessageDigest.getInstance("MD5").digest(toByteArray())

    private fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }
}
