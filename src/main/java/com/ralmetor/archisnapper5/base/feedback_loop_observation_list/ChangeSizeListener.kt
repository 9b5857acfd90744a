/*
 * Callbacks the list adapter uses to report row-count changes and search state.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

interface ChangeSizeListener {
    fun onSizeChange()
    fun onSearchActive(flag: Boolean)
}
