/*
 * A Realm-stored record with uuid as primary key, read from JSON with unknown fields ignored. It
 * holds a name and a second uuid. Two records are equal when all three fields match, with two
 * nulls counting as a match.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A person assigned to a feedback-loop checklist item. contactDetailUuid names a ContactDetail by its
 * uuid.
 */
@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true)
open class CollaboratorChecklistItemResponsible(
        @PrimaryKey var uuid: String? = null,
        var name: String? = null,
        var contactDetailUuid: String? = null
) : RealmModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorChecklistItemResponsible

        if (uuid != other.uuid) return false
        if (name != other.name) return false
        if (contactDetailUuid != other.contactDetailUuid) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal records hash alike. A record whose fields
        // are all null hashes to 0, since each step gives 31*0+0.
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (contactDetailUuid?.hashCode() ?: 0)
        return result
    }
}
