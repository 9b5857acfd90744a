/*
 * Adds a done-toggle callback to the shared feedback-loop action listener, passing the checklist
 * item and its new checked state.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFLActionListener
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

interface SubcontractorActionListener : BaseFLActionListener {


    fun onDoneClick(item: BaseFeedbackLoopChecklistItem, checked: Boolean)

}
