/*
 * Maps the login reply, extending BaseResponse with a nullable authentication token.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class LoginResponse(
        @JsonProperty("authentication_token")
        val authenticationToken: String?
): BaseResponse()
