/*
 * Moxy view-state proxy for PictureManagerView. Each call builds a command, queues it, forwards
 * the call to every attached view, and then lets the queue's strategy decide whether to keep the
 * command. The two Intent-carrying start commands use a one-execution strategy, so they are
 * dropped once a view has received them. The four notification commands use add-to-end, so they
 * stay queued and are replayed to views attached later. With no view attached, a method returns
 * right after queueing.
 */
package com.ralmetor.archisnapper5.base.presenter

import android.content.Intent

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class `PictureManagerView$$State` : MvpViewState<PictureManagerView>(), PictureManagerView {

    override fun startPickImageProcess(intent: Intent) {
        val command = StartPickImageProcessCommand(intent)
        // The command is queued before the view check, so a call made with no view attached still
        // reaches the next one, once.
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.startPickImageProcess(intent)
        }

        // Here the strategy drops a one-execution command so it is not delivered again. The early
        // return skips this, so an undelivered command stays pending.
        mViewCommands.afterApply(command)
    }

    /**
     * Keeps the Intent so a later view gets the same one.
     */
    inner class StartPickImageProcessCommand(@JvmField val intent: Intent) :
        ViewCommand<PictureManagerView>("startPickImageProcess", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.startPickImageProcess(intent)
        }

    }

    /**
     * Same flow as startPickImageProcess, but for the create-image Intent.
     */
    override fun startCreateImageProcess(intent: Intent) {
        val command = StartCreateImageProcessCommand(intent)
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.startCreateImageProcess(intent)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * One-execution strategy: once this has reached a view, this command is not replayed to views
     * attached later.
     */
    inner class StartCreateImageProcessCommand(@JvmField val intent: Intent) :
        ViewCommand<PictureManagerView>("startCreateImageProcess", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.startCreateImageProcess(intent)
        }

    }

    /**
     * Add-to-end keeps every copy, so after three denials a newly attached view receives this
     * callback three times.
     */
    override fun onCameraPermissionDenied() {
        val command = OnCameraPermissionDeniedCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.onCameraPermissionDenied()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Stays queued after applying and is replayed on each attach.
     */
    inner class OnCameraPermissionDeniedCommand :
        ViewCommand<PictureManagerView>("onCameraPermissionDenied", AddToEndStrategy::class.java) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.onCameraPermissionDenied()
        }

    }

    /**
     * Same add-to-end flow as the camera denial.
     */
    override fun onStoragePermissionDenied() {
        val command = OnStoragePermissionDeniedCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.onStoragePermissionDenied()
        }

        mViewCommands.afterApply(command)
    }

    inner class OnStoragePermissionDeniedCommand :
        ViewCommand<PictureManagerView>("onStoragePermissionDenied", AddToEndStrategy::class.java) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.onStoragePermissionDenied()
        }

    }

    /**
     * Queued with add-to-end, so a reattached view repeats the camera callback.
     */
    override fun onTakePhotoFromCamera() {
        val command = OnTakePhotoFromCameraCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.onTakePhotoFromCamera()
        }

        mViewCommands.afterApply(command)
    }

    inner class OnTakePhotoFromCameraCommand :
        ViewCommand<PictureManagerView>("onTakePhotoFromCamera", AddToEndStrategy::class.java) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.onTakePhotoFromCamera()
        }

    }

    /**
     * Queued with add-to-end like the camera callback, so it is replayed on reattach too.
     */
    override fun onSelectImageFromGallery() {
        val command = OnSelectImageFromGalleryCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.onSelectImageFromGallery()
        }

        mViewCommands.afterApply(command)
    }

    inner class OnSelectImageFromGalleryCommand :
        ViewCommand<PictureManagerView>(
            "onSelectImageFromGallery",
            AddToEndStrategy::class.java
        ) {

        override fun apply(mvpView: PictureManagerView) {
            mvpView.onSelectImageFromGallery()
        }

    }
}
