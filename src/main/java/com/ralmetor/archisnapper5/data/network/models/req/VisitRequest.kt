/*
 * Carries a visit with its site id, last sync value and auth token as a Jackson-mapped request;
 * every field may be null.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty
import com.ralmetor.archisnapper5.data.models.Visit

data class VisitRequest(
        @JsonProperty("site_id")
        val siteId: Long?,
        @JsonProperty("last_sync")
        val lastSync: String?,
        @JsonProperty("auth_token")
        val authToken: String?,
        val visit: Visit?
)
