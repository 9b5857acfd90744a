/*
 * Declares the calls a presenter makes on the feedback-loop observation details screen: fill it
 * from a checklist item, expand or collapse its assignee, photo, description and location
 * sections, show refresh state and dialogs, and start the discussion or picture screens.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.base.view.HideShowContentView
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

import java.util.ArrayList

interface FeedbackLoopObservationDetailsView : MvpView, HideShowContentView {
    fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem)
    fun startDiscussActivity(uuid: String, name: String)
    fun setExpandCollapseAssigneesStatus(isClosed: Boolean)
    fun expandAssignees(expand: Boolean)
    fun setExpandCollapsePhotosStatus(isClosed: Boolean)
    fun showSwipeRefresh(refreshing: Boolean)
    fun showNetworkUnavailableImageDialog()
    fun expandPhotos(expand: Boolean)
    fun setExpandCollapseDescriptionsStatus(isClosed: Boolean)
    fun expandDescriptions(expand: Boolean)
    fun setExpandLocationsStatus(isClosed: Boolean)
    fun expandLocations(expand: Boolean)
    /**
     * url is a java.util.ArrayList, the same type StartPictureViewerActivityCommand stores and
     * passes on, and idSelected travels with it unchanged.
     */
    fun startPictureViewerActivity(url: ArrayList<String>, idSelected: Int)
}
