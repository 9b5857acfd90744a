package com.ralmetor.archisnapper5.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

/**
 * Turns a picked or captured Uri into the path of a local file.
 */
class UriUtils(private val context: Context) {

    /**
     * A file Uri's own path; for other Uris, a copy of their content in the cache dir. Null when
     * the content can't be opened.
     */
    fun getPath(uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val input = (try {
            context.contentResolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        } catch (e: SecurityException) {
            null
        }) ?: return null
        val file = File.createTempFile("picked_", ".jpg", context.cacheDir)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
