/*
 * Contract for storing and reading two last-sync timestamps and a first-sync flag; the setters
 * take no arguments.
 */
package com.ralmetor.archisnapper5.data.prefs

interface KpreferencesHelper {

    fun setUpdatedSince()

    fun loadUpdatedSince(): String

    fun setUpdatedSinceForOwner()

    fun loadUpdatedSinceForOwner(): String

    fun clearUpdatedSince()

    fun isFirstTimeSync(): Boolean

    fun setFirstTimeSyncSuccess()

    fun clearFirstTimeSync()
}
