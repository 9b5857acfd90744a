package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.ralmetor.archisnapper5.data.models.Visit

/**
 * The reply to a single visit's download: the visit under "visit".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SingleVisitResponse(
    var visit: Visit?
)
