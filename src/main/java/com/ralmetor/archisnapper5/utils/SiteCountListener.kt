package com.ralmetor.archisnapper5.utils

/**
 * Receives the updated number of sites.
 */
interface SiteCountListener {
    fun updateCount(count : Int)
}
