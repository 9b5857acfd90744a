/*
 * Declares nothing of its own; every command comes from FeedbackLoopObservationDetailsView.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import com.ralmetor.archisnapper5.base.feedback_loop_details.FeedbackLoopObservationDetailsView

interface OwnerObservationDetailsView : FeedbackLoopObservationDetailsView {}
