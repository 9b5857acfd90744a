/*
 * JSON body that sends a DeviceModel under the device key, together with auth_token.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import com.fasterxml.jackson.annotation.JsonProperty

data class DeviceRequest(
    @JsonProperty("auth_token")
    val authToken : String,
    @JsonProperty("device")
    val device : DeviceModel
)
