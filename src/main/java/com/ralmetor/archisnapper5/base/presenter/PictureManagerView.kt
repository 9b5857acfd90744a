/*
 * View contract for starting image pick or capture with an Intent and for reporting denied
 * permissions. Its matching $$State class queues each call.
 */
package com.ralmetor.archisnapper5.base.presenter

import android.content.Intent

import com.arellomobile.mvp.MvpView

interface PictureManagerView : MvpView {
    fun startPickImageProcess(intent: Intent)

    fun startCreateImageProcess(intent: Intent)

    fun onCameraPermissionDenied()

    fun onStoragePermissionDenied()

    fun onTakePhotoFromCamera()

    fun onSelectImageFromGallery()
}
