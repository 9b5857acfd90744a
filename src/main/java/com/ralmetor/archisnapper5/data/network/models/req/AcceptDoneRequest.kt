/*
 * Carries the auth token, sent in JSON as the auth_token field.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class AcceptDoneRequest(
    @JsonProperty("auth_token")
    val authToken : String
)
