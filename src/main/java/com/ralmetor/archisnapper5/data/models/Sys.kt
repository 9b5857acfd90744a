/*
 * Immutable holder of the sunrise and sunset times as Int values.
 */
package com.ralmetor.archisnapper5.data.models

data class Sys(
    val sunrise: Int,
    val sunset: Int,
)
