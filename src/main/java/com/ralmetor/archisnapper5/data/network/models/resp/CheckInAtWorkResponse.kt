/*
 * Holds the response of a check-in-at-work call: response id, success flag and status from JSON.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class CheckInAtWorkResponse(
    @JsonProperty("response_id")
    val responseId: String,
    @JsonProperty("success")
    val success: Boolean,
    @JsonProperty("status")
    val status: String
)
