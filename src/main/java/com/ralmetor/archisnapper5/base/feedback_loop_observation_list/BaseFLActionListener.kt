/*
 * Callbacks for checklist rows: a photo tap with its address list and chosen index, and a
 * discussion tap.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

interface BaseFLActionListener {
    fun onPhotoClick(url: ArrayList<String>, selectedId: Int, item: BaseFeedbackLoopChecklistItem)
    fun onDiscussClick(item: BaseFeedbackLoopChecklistItem)
}
