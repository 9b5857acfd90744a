/*
 * Stores sync bookmarks in SharedPreferences. Each timestamp setter formats the current time with
 * syncDateFormat and saves it under its own key, and each loader returns that string, or an empty
 * one if nothing was saved. The first-sync flag reads true until setFirstTimeSyncSuccess stores
 * false, and clearing it removes the key so it reads true again. All writes use apply, so they are
 * queued and not awaited.
 */
package com.ralmetor.archisnapper5.data.prefs

import android.content.SharedPreferences

import com.ralmetor.archisnapper5.data.syncDateFormat

import java.util.Date

import javax.inject.Inject

class KpreferencesHelperImpl @Inject constructor(val sharedPreferences: SharedPreferences) : KpreferencesHelper {

    companion object {
        const val PREFERENCE_UPDATED_SINCE_COLLABORATOR = "updated_since_collaborator"
        const val PREFERENCE_UPDATED_SINCE_OWNER = "updated_since_owner"
        const val PREFERENCE_IS_FIRST_TIME_SYNC = "is_first_time_sync"
    }

    override fun setUpdatedSince() {
        val date = syncDateFormat.format(Date())
        sharedPreferences.edit().putString(PREFERENCE_UPDATED_SINCE_COLLABORATOR, date).apply()
    }

    override fun loadUpdatedSince(): String {
        return sharedPreferences.getString(PREFERENCE_UPDATED_SINCE_COLLABORATOR, "")!!
    }

    override fun setUpdatedSinceForOwner() {
        val date = syncDateFormat.format(Date())
        sharedPreferences.edit().putString(PREFERENCE_UPDATED_SINCE_OWNER, date).apply()
    }

    override fun loadUpdatedSinceForOwner(): String {
        return sharedPreferences.getString(PREFERENCE_UPDATED_SINCE_OWNER, "")!!
    }

    /**
     * Only the collaborator timestamp is removed; the owner timestamp is kept.
     */
    override fun clearUpdatedSince() {
        sharedPreferences.edit().remove(PREFERENCE_UPDATED_SINCE_COLLABORATOR).apply()
    }

    override fun isFirstTimeSync(): Boolean {
        return sharedPreferences.getBoolean(PREFERENCE_IS_FIRST_TIME_SYNC, true)
    }

    override fun setFirstTimeSyncSuccess() {
        sharedPreferences.edit().putBoolean(PREFERENCE_IS_FIRST_TIME_SYNC, false).apply()
    }

    override fun clearFirstTimeSync() {
        sharedPreferences.edit().remove(PREFERENCE_IS_FIRST_TIME_SYNC).apply()
    }

}
