/*
 * Immutable wrapper around a single wind speed held as a Double.
 */
package com.ralmetor.archisnapper5.data.models

data class Wind(
    val speed: Double,
)
