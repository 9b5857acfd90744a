/*
 * Wraps a nullable VisitPictureUploaded read from the visit_picture JSON key.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

class VisitPictureUploadedResponse(
    @JsonProperty("visit_picture")
    val visitPicture: VisitPictureUploaded?
)
