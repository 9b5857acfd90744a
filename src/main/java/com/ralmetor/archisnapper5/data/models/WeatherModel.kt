/*
 * Groups the temperature, a list of description entries and the wind data.
 */
package com.ralmetor.archisnapper5.data.models

data class WeatherModel(
    val main: Main,
    val weather: List<Weather>,
    val wind: Wind
)
