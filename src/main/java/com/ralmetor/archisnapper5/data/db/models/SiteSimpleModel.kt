/*
 * Value holder with a fixed uuid, nullable texts and one mutable isNeedSync flag.
 */
package com.ralmetor.archisnapper5.data.db.models

data class SiteSimpleModel(val uuid: String, val name: String?,
                           val fullDescription: String?,var isNeedSync: Boolean)
