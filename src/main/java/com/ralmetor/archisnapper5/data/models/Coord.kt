/*
 * Immutable pair of latitude and longitude values stored as Doubles.
 */
package com.ralmetor.archisnapper5.data.models

data class Coord(
    val lat: Double,
    val lon: Double
)
