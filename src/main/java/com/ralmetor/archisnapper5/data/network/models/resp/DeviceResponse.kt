/*
 * Maps one device record; snake_case JSON keys bind to camelCase fields.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeviceResponse(
        @JsonProperty("user_id") val userId: String,
        val identifier: String,
        val name: String,
        val platform: String,
        @JsonProperty("last_time_used") val lastUsedTime: String,
)
