/*
 * Maps a reply carrying one Visit under the key visit.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.ralmetor.archisnapper5.data.models.Visit

/**
 * Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CreateNewVisitResponse(
    var visit: Visit
)
