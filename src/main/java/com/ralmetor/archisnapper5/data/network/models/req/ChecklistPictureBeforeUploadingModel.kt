/*
 * Bundles prebuilt multipart parts for one checklist picture upload; createdAt and comment may be
 * omitted.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChecklistPictureBeforeUploadingModel (
    val token: RequestBody?,
    val checklistItemUuid: RequestBody?,
    val uuid: RequestBody?,
    val copied: RequestBody?,
    val image: MultipartBody.Part?,
    val createdAt: RequestBody? = null,
    val comment : RequestBody? = null
)

/**
 * Form-data field name for the checklist picture image.
 */
val FORM_DATA_CHECKLIST_PICTURE_IMAGE_NAME = "image"
