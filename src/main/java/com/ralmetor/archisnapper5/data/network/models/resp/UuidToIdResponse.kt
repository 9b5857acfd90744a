/*
 * Holds an id typed Any?, so it can take a number or a string.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

data class UuidToIdResponse(
    val id: Any?
)
