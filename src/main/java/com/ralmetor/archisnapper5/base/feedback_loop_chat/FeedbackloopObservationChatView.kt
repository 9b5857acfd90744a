/*
 * Declares the calls a presenter makes on the feedback chat screen: adapter setup and data, adding
 * and updating CollaboratorChecklistItemFeedback messages, keyboard and input clearing,
 * swipe-refresh and progress flags, scrolling, and opening a picture by URL. It also inherits the
 * content-state and picture calls of HideShowContentView and PictureManagerView.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.base.presenter.PictureManagerView
import com.ralmetor.archisnapper5.base.view.HideShowContentView
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback

interface FeedbackloopObservationChatView: MvpView, HideShowContentView,
        PictureManagerView {

    fun onSendMessageClick()

    fun updateAdapterData(list: List<CollaboratorChecklistItemFeedback>)

    fun onMessageClick(item: CollaboratorChecklistItemFeedback)

    fun initAdapter(userId: Long)

    fun addNewMessage(item: CollaboratorChecklistItemFeedback)

    fun updateMessages(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long)

    /**
     * Overloads the two-argument updateMessages with an extra oldFeedback; the state class in this
     * package records the two overloads as separate command classes under the same tag.
     */
    fun updateMessages(oldFeedback: CollaboratorChecklistItemFeedback, downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long)

    fun hideKeyboardAndClearMessage()

    fun hideKeyboard()

    fun clearMessage()

    fun showSwipeRefresh(refreshing: Boolean)

    fun showProgress(show: Boolean)

    fun scrollToLastMessageReversed()

    fun scrollToFirstMessageReversed(position: Int)

    fun startPictureViewerActivity(url: String)
}
