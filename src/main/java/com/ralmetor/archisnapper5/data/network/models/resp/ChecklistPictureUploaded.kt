/*
 * Jackson-mapped record of an uploaded checklist picture: its uuid and square, thumbnail and
 * original URLs, all nullable.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class ChecklistPictureUploaded(
    val uuid: String?,
    @JsonProperty("url_square") val urlSquare: String?,
    @JsonProperty("url_thumb") val urlThumb: String?,
    @JsonProperty("url_original") val urlOriginal: String?
)
