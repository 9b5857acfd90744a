/*
 * Callbacks that deliver the file path of a created or picked image.
 */
package com.ralmetor.archisnapper5.base.presenter_interraction

interface PictureManagerPresenterInteraction {
    fun onPhotoCreated(path: String)

    fun onImagePicked(path: String)
}
