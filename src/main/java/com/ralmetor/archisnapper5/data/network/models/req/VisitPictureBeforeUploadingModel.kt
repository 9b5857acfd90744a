/*
 * Bundles the nullable multipart parts of one visit picture upload; createdAt defaults to null.
 */
package com.ralmetor.archisnapper5.data.network.models.req

import okhttp3.MultipartBody
import okhttp3.RequestBody

class VisitPictureBeforeUploadingModel(
    val token: RequestBody?,
    val visitUuid: RequestBody?,
    val uuid: RequestBody?,
    val image: MultipartBody.Part?,
    val createdAt: RequestBody? = null
)
