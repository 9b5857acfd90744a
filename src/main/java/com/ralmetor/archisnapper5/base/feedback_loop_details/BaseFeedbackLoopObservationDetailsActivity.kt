package com.ralmetor.archisnapper5.base.feedback_loop_details

/**
 * Key for the checklist id extra. Writer and reader must use this exact string.
 */
const val CHECKLIST_ID_EXTRA = "checklist_id"
