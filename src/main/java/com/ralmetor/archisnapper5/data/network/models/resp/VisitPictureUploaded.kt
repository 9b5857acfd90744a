/*
 * Holds a nullable uuid; as a plain class, it lacks data-class equals.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

class VisitPictureUploaded(
    val uuid: String?
)
