/*
 * Wraps one uploaded picture read from the checklist_picture JSON key, declared as non-null.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class ChecklistPictureUploadedResponse(
    @JsonProperty("checklist_picture") val checklistPicture: ChecklistPictureUploaded
)
