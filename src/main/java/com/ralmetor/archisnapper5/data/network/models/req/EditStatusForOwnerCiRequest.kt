/*
 * JSON body with auth_token and a status string; status keeps its property name.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class EditStatusForOwnerCiRequest(
    @JsonProperty("auth_token")
    val authToken : String,
    val status : String
)
