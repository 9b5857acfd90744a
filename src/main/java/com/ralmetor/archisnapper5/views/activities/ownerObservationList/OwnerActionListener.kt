/*
 * Declares the callbacks that the owner observation list's rows use to report accept toggles and
 * status changes; OwnerObservationListActivity implements them.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFLActionListener
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

interface OwnerActionListener:BaseFLActionListener {
    fun onAcceptClick(item: BaseFeedbackLoopChecklistItem, checked: Boolean)
    /**
     * newStatus is passed unchanged to the presenter and stored through the data manager.
     */
    fun onChangeStatusClick(item: BaseFeedbackLoopChecklistItem, newStatus: String)


}
