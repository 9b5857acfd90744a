/*
 * Maps one signed report from JSON: its URL and created_at timestamp.
 */
package com.ralmetor.archisnapper5.views.activities.signedReportList

import com.fasterxml.jackson.annotation.JsonProperty

data class SignedReportItem(
    val url: String,
    @JsonProperty("created_at") val createdAt: String
)
