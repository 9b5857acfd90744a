package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A chat message or photo on a feedback-loop checklist item. Owner and collaborator feedbacks share
 * this class; isOwnerItem tells them apart. A message made on the device gets a local id and
 * uploaded = false until the server's copy replaces it; filePath is the local photo file.
 */
@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true)
open class CollaboratorChecklistItemFeedback(
        @PrimaryKey var id: Long? = null,
        @JsonProperty("checklist_item_id") var checklistItemId: Long? = null,
        @JsonProperty("user_id") var userId: Long? = null,
        var url: String? = null,
        var filePath: String? = null,
        var name: String? = null,
        var message: String? = null,
        @JsonProperty("created_at") var createdAt: String? = null,
        @JsonProperty("updated_at") var updatedAt: String? = null,
        @JsonProperty("deleted_at") var deletedAt: String? = null,
        override var isOwnerItem: Boolean = false,
        var uploaded: Boolean = true
) : RealmModel, BaseBothSideFeedbackloopModel {

    /**
     * Takes the server's copy of this feedback. The local photo path and the role flag stay.
     */
    fun copyValue(other: CollaboratorChecklistItemFeedback) {
        id = other.id
        checklistItemId = other.checklistItemId
        userId = other.userId
        url = other.url
        name = other.name
        message = other.message
        createdAt = other.createdAt
        updatedAt = other.updatedAt
        deletedAt = other.deletedAt
        uploaded = other.uploaded
    }

    // filePath, isOwnerItem and uploaded are local state, left out of equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorChecklistItemFeedback

        if (id != other.id) return false
        if (checklistItemId != other.checklistItemId) return false
        if (userId != other.userId) return false
        if (url != other.url) return false
        if (name != other.name) return false
        if (message != other.message) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (deletedAt != other.deletedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (checklistItemId?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (deletedAt?.hashCode() ?: 0)
        return result
    }
}
