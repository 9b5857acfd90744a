/*
 * A Realm-stored note with uuid as primary key, read from JSON with unknown fields ignored. It
 * holds text, a position and an update time kept as a string. equals and hashCode use all four
 * fields, so the same note with changed text or position is a different value.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A note on a feedback-loop checklist item; updatedAt is a "yyyy-MM-dd'T'HH:mm:ssZ" string.
 */
@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true)
open class CollaboratorChecklistNote(
        @PrimaryKey var uuid: String? = null,
        var text: String? = null,
        var position: Int? = null,
        var updatedAt: String? = null
) : RealmModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorChecklistNote

        if (uuid != other.uuid) return false
        if (text != other.text) return false
        if (position != other.position) return false
        if (updatedAt != other.updatedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + (text?.hashCode() ?: 0)
        // position is an Int and adds its own value rather than a hash. For example, with uuid,
        // text and updatedAt null and position 3, the steps give 0, then 0, then 31*0+3 = 3, then
        // 31*3+0 = 93.
        result = 31 * result + (position ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        return result
    }
}
