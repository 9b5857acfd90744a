/*
 * Maps a search parameter to a field name, ignoring case, so "Details" becomes "desc" and "Name"
 * becomes "name".
 */
package com.ralmetor.archisnapper5.utils

fun getFieldName(param: String): String {
    return when (param.lowercase()) {
        "details" -> "desc"
        "id" -> "uniqueId"
        else -> param.lowercase()
    }
}
