/*
 * Declares a mutable owner flag, with its property name kept as a constant.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

interface BaseBothSideFeedbackloopModel {
    var isOwnerItem: Boolean

    companion object {
        const val IS_OWNER_ITEM: String = "isOwnerItem"
    }

}
