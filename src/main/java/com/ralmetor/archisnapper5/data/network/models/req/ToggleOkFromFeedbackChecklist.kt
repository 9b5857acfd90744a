/*
 * Nested checklist_item object that sets the ok_from_feedback flag to a boolean.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class ToggleOkFromFeedbackChecklist(
    @JsonProperty("ok_from_feedback")
    val okFromFeedback : Boolean
)
