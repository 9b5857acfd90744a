/*
 * Holds account flags mapped from JSON by Jackson; both soft delete and check-in-at-work default
 * to false.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

data class AccountSettings(
        @JsonProperty("soft_delete")
        val softDelete: Boolean = false,
        @JsonProperty("checkin_at_work")
        val checkinAtWork: Boolean = false
)
