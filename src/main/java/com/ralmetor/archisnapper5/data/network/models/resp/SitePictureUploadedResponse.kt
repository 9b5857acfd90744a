/*
 * Wraps a non-null SitePictureUploaded read from the site_picture JSON key.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class SitePictureUploadedResponse(
    @JsonProperty("site_picture")
    val sitePicture: SitePictureUploaded
)
