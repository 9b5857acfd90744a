/*
 * Maps the settings reply for one user.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class SettingsResponse(
    @JsonProperty("account_settings")
    val accountSettings: AccountSettings? = null,
    @JsonProperty("user_id")
    val userId: Long,
    @JsonProperty("user_name")
    val userName: String?,
    @JsonProperty("user_lang")
    val userLang: String?
)
