/*
 * Builds listings of app storage as pairs of absolute path and a metadata map. fetchDatabases
 * covers the context's databases, while the explore overloads resolve a start folder from a
 * context or path and all end in the private File overload, which lists one level without
 * recursing.
 */
package sk.zalranix.appenlogger.explorer

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File
import sk.zalranix.appenlogger.AppenLogger

object ExplorerUtils {

    fun fetchDatabases(context: Context): ArrayList<Pair<String, HashMap<String, Any>>> {
        // Checks AppenLogger.context, not the passed context; if its files directory has no
        // parent, an empty list is returned.
        if (AppenLogger.context.filesDir.parentFile == null)
            return ArrayList()

        val array = ArrayList<Pair<String, HashMap<String, Any>>>()
        for (database in context.databaseList()) {
            val f = context.getDatabasePath(database)
            val fileData = HashMap<String, Any>()
            fileData["size"] = f.length()
            fileData["modified"] = f.lastModified()
            // String interpolation turns an unknown extension into the text "null"; a path ending
            // in app.db gives the extension db.
            fileData["mime"] = "${MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.absolutePath))}"
            val pair = Pair(f.absolutePath, fileData)
            array.add(pair)
        }
        return array
    }

    fun exploreFolders(context: Context): ArrayList<Pair<String, HashMap<String, Any>>> {
        if (AppenLogger.context.filesDir.parentFile == null)
            return ArrayList()

        // The parent of filesDir is the app's data directory, so its direct children are listed.
        return explore(context.filesDir.parentFile)
    }

    fun explore(context: Context): ArrayList<Pair<String, HashMap<String, Any>>> {
        if (AppenLogger.context.filesDir.parentFile == null)
            return ArrayList()

        return explore(context.filesDir.parentFile)
    }

    fun explore(file: String): ArrayList<Pair<String, HashMap<String, Any>>> {
        return explore(File(file))
    }

    private fun explore(file: File): ArrayList<Pair<String, HashMap<String, Any>>> {
        val array = ArrayList<Pair<String, HashMap<String, Any>>>()
        // listFiles returns null for a non-directory or unreadable path, which orEmpty turns into
        // an empty list.
        val files = file.listFiles().orEmpty()
        for (f in files) {
            val fileData = HashMap<String, Any>()
            fileData["size"] = f.length()
            fileData["directory"] = f.isDirectory
            fileData["modified"] = f.lastModified()
            fileData["mime"] = "${MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.absolutePath))}"
            if (f.isDirectory) {
                val files1 = f.listFiles()
                // Counts direct children only; an unreadable folder reports 0, the same as an
                // empty one.
                fileData["directory_items"] = files1?.size ?: 0
            }
            array.add(Pair(f.absolutePath, fileData))
        }
        return array
    }
}
