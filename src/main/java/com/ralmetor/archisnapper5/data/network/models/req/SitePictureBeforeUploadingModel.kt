/*
 * Bundles one site picture upload, with token and image as multipart parts and siteId and uuid as
 * plain values.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import okhttp3.MultipartBody
import okhttp3.RequestBody

class SitePictureBeforeUploadingModel (
    val token: RequestBody?,
    val image: MultipartBody.Part?,
    val siteId: Long,
    val uuid: String?
)

const val FORM_DATA_SITE_PICTURE_IMAGE_NAME = "image"
