/*
 * Describes a device by identifier, platform and name, all required strings.
 */
package com.ralmetor.archisnapper5.data.network.models.req

data class DeviceModel(
    val identifier : String,
    val platform : String,
    val name : String
)
