/*
 * Immutable wrapper around a single description text.
 */
package com.ralmetor.archisnapper5.data.models

data class Weather(
    val description: String,
)
