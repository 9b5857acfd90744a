/*
 * Defines the form-data part name used for a visit picture's image.
 */
@file:JvmName("VisitPictureBeforeUploadingModelKt")

package com.ralmetor.archisnapper5.data.network.models.req

val FORM_DATA_VISIT_PICTURE_IMAGE_NAME = "image"
