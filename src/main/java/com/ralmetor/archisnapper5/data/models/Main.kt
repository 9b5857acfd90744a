/*
 * Immutable wrapper around a single temperature value held as a Double.
 */
package com.ralmetor.archisnapper5.data.models

data class Main(
    val temp: Double,
)
