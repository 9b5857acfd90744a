/*
 * A Realm-stored extra location for a checklist item: a marker position (page, x, y) on a
 * document, plus an optional pointer image. Only pointerImage has a JSON name; the other fields
 * keep their Kotlin names. uuid is the primary key, yet equals and hashCode use every field.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class CollaboratorChecklistItemAdditionalLocation(
    @PrimaryKey var uuid: String? = null,
    var docId: Long? = null,
    var markerPage: Long? = null,
    var markerX: Double? = null,
    var markerY: Double? = null,
    @JsonProperty("pointer_image") var pointerImage: CollaboratorPointerImage? = null
) : RealmModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as CollaboratorChecklistItemAdditionalLocation

        if (uuid != other.uuid) return false
        if (docId != other.docId) return false
        if (markerPage != other.markerPage) return false
        if (markerX != other.markerX) return false
        if (markerY != other.markerY) return false
        if (pointerImage != other.pointerImage) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for null, so unset fields don't throw;
        // each step multiplies by 31 and adds the next field's hash.
        var result = uuid.hashCode()
        result = 31 * result + docId.hashCode()
        result = 31 * result + markerPage.hashCode()
        result = 31 * result + markerX.hashCode()
        result = 31 * result + markerY.hashCode()
        result = 31 * result + pointerImage.hashCode()
        return result
    }
}
