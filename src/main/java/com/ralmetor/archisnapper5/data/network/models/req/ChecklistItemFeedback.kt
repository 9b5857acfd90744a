/*
 * Holds optional image and message feedback, both null when omitted.
 */
package com.ralmetor.archisnapper5.data.network.models.req

data class ChecklistItemFeedback(
    val image : String? = null,
    val message : String? = null
)
