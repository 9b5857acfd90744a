/*
 * JSON body pairing auth_token with a ToggleOkFromFeedbackChecklist nested under the
 * checklist_item key.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class ToggleOkFromFeedbackRequest(
    @JsonProperty("auth_token")
    val authToken : String,
    @JsonProperty("checklist_item")
    val checklistItem : ToggleOkFromFeedbackChecklist
)
