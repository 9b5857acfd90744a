/*
 * JSON body that nests a ChecklistItemFeedback under checklist_item_feedback, next to the
 * auth_token field.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class ChecklistitemFeedbackRequest(
    @JsonProperty("auth_token")
    val authToken : String,
    @JsonProperty("checklist_item_feedback")
    val checklistItem : ChecklistItemFeedback
)
