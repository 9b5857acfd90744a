/*
 * Carries a site picture's uuid and site id, both possibly null.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class SitePictureUploaded(
    val uuid: String?,
    @JsonProperty("site_id")
    val siteId: Long?
)
