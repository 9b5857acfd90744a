/*
 * A checklist item that Jackson fills from JSON and Realm stores as an object keyed by uuid.
 * @JsonProperty maps snake_case keys to the properties, and unknown keys are skipped. Every
 * property overrides a member of BaseFeedbackLoopChecklistItem, so code written against that
 * interface can read or write this type. equals and hashCode use the same field list, which leaves
 * out uploaded, so two items that differ only in upload state are equal and hash alike. toString
 * does print uploaded.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.ralmetor.archisnapper5.utils.extensions.getHashCode

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass
import io.realm.annotations.PrimaryKey

@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true)
open class CollaboratorChecklistItem (@PrimaryKey override var uuid: String? = "",
                                      override var id: Long? = 0L,
                                      @JsonProperty("site_id")
                                      override var siteId : Long? = 0L,
                                      @JsonProperty("visit_id")
                                      override var visitId : Long? = 0L,
                                      @JsonProperty("visit_uuid")
                                      override var visitUuid : String? = null,
                                      @JsonProperty("area_name")
                                      override var areaName : String? = null,
                                      override var date : String? = null,
                                      @JsonProperty("category_name")
                                      override var categoryName : String? = null,
                                      @JsonProperty("unique_index")
                                      override var uniqueIndex : Long? = null,
                                      @JsonProperty("first_seen_label")
                                      override var firstSeenLabel : String? = null,
                                      @JsonProperty("marker_x")
                                      override var markerX : Double? = null,
                                      @JsonProperty("marker_y")
                                      override var markerY : Double? = null,
                                      @JsonProperty("check_id")
                                      override var checkId : Long? = null,
                                      @JsonProperty("ok_from_feedback")
                                      override var okFromFeedback : Boolean? = false,
                                      @JsonProperty("category_position")
                                      override var categoryPosition : Long? = null,
                                      @JsonProperty("marker_page")
                                      override var markerPage : Long? = null,
                                      @JsonProperty("doc_id")
                                      override var docId : Long? = null,
                                      override var name : String? = null,
                                      override var position : Long? = null,
                                      override var status : String? = "undefined",
                                      override var doc : CollaboratorChecklistItemDoc? = null,
                                      @JsonProperty("pointer_image")
                                      override var pointerImage : CollaboratorPointerImage? = null,
                                      override var responsibles : RealmList<CollaboratorChecklistItemResponsible>? = null,
                                      @JsonProperty("checklist_item_additional_locations")
                                      override var checklistItemAdditionLocations : RealmList<CollaboratorChecklistItemAdditionalLocation>? = null,
                                      @JsonProperty("checklist_notes")
                                      override var checklistNotes : RealmList<CollaboratorChecklistNote>? = null,
                                      @JsonProperty("checklist_item_pictures")
                                      override var checklistItemPictures : RealmList<CollaboratorChecklistPicture>? = null,
                                      @JsonProperty("checklist_item_feedbacks")
                                      override var checklistItemFeedbacks : RealmList<CollaboratorChecklistItemFeedback>? = null,
                                      override var uploaded: Boolean = true) : RealmModel, BaseFeedbackLoopChecklistItem{

    // Compares every persisted field except uploaded. Nested objects and RealmLists are compared
    // with their own equals, so the result for those fields depends on how those types define
    // equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The test needs the exact same runtime class, so a subclass instance is unequal even when
        // every field matches.
        if (javaClass != other?.javaClass) return false

        // Smart cast, made safe by the class check above, so the comparisons below can read
        // other's fields.
        other as CollaboratorChecklistItem

        if (uuid != other.uuid) return false
        if (id != other.id) return false
        if (siteId != other.siteId) return false
        if (visitId != other.visitId) return false
        if (visitUuid != other.visitUuid) return false
        if (areaName != other.areaName) return false
        if (date != other.date) return false
        if (categoryName != other.categoryName) return false
        if (uniqueIndex != other.uniqueIndex) return false
        if (firstSeenLabel != other.firstSeenLabel) return false
        if (markerX != other.markerX) return false
        if (markerY != other.markerY) return false
        if (checkId != other.checkId) return false
        if (okFromFeedback != other.okFromFeedback) return false
        if (categoryPosition != other.categoryPosition) return false
        if (markerPage != other.markerPage) return false
        if (docId != other.docId) return false
        if (name != other.name) return false
        if (position != other.position) return false
        if (status != other.status) return false
        if (doc != other.doc) return false
        if (pointerImage != other.pointerImage) return false
        if (responsibles != other.responsibles) return false
        if (checklistItemAdditionLocations != other.checklistItemAdditionLocations) return false
        if (checklistNotes != other.checklistNotes) return false
        if (checklistItemPictures != other.checklistItemPictures) return false
        // uploaded is not checked here on purpose for the contract with hashCode: if equals
        // compared it, hashCode would have to include it too.
        if (checklistItemFeedbacks != other.checklistItemFeedbacks) return false

        return true
    }

    // Builds the hash the usual way, result = 31 * result + fieldHash, in the same field order as
    // equals. For example, with uuid null, id 5 and siteId 2, the first steps give 0, then 31*0+5
    // = 5, then 31*5+2 = 157. Int overflow wraps without error.
    override fun hashCode(): Int {
        // Kotlin's nullable hashCode() extension returns 0 for a null uuid, so no null check is
        // needed.
        var result = uuid.hashCode()
        // toInt() keeps only the low 32 bits of the Long. An id of 4294967297 therefore hashes
        // like an id of 1, which is allowed because only equal objects must share a hash.
        result = 31 * result + (id?.toInt() ?: 0)
        result = 31 * result + (siteId?.toInt() ?: 0)
        result = 31 * result + (visitId?.toInt() ?: 0)
        result = 31 * result + (visitUuid?.hashCode() ?: 0)
        result = 31 * result + (areaName?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (categoryName?.hashCode() ?: 0)
        // Some nullable fields go through the project's getHashCode extension instead of the
        // ?.hashCode() ?: 0 form; whichever form is used, equal values still give equal hashes.
        result = 31 * result + uniqueIndex.getHashCode()
        result = 31 * result + (firstSeenLabel?.hashCode() ?: 0)
        result = 31 * result + markerX.getHashCode()
        result = 31 * result + markerY.getHashCode()
        result = 31 * result + checkId.getHashCode()
        result = 31 * result + okFromFeedback.getHashCode()
        result = 31 * result + (categoryPosition?.toInt() ?: 0)
        result = 31 * result + (markerPage?.toInt() ?: 0)
        result = 31 * result + docId.getHashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + position.getHashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        // Nested objects and lists add their own hashCode, so the hash changes when their contents
        // change. An item whose nested data is changed while it sits in a HashSet or HashMap key
        // can no longer be found there.
        result = 31 * result + (doc?.hashCode() ?: 0)
        result = 31 * result + (pointerImage?.hashCode() ?: 0)
        result = 31 * result + (responsibles?.hashCode() ?: 0)
        result = 31 * result + (checklistItemAdditionLocations?.hashCode() ?: 0)
        result = 31 * result + (checklistNotes?.hashCode() ?: 0)
        result = 31 * result + (checklistItemPictures?.hashCode() ?: 0)
        result = 31 * result + (checklistItemFeedbacks?.hashCode() ?: 0)
        return result
    }

    // Prints every field, including uploaded, which equals ignores. Nested objects and lists use
    // their own toString, so the output can be long. uuid is wrapped in quotes, so a null uuid
    // prints as 'null'.
    override fun toString(): String {
        return "CollaboratorChecklistItem(uuid='$uuid', id=$id, siteId=$siteId, visitId=$visitId, visitUuid=$visitUuid, areaName=$areaName, date=$date, categoryName=$categoryName, uniqueIndex=$uniqueIndex, firstSeenLabel=$firstSeenLabel, markerX=$markerX, markerY=$markerY, checkId=$checkId, okFromFeedback=$okFromFeedback, categoryPosition=$categoryPosition, markerPage=$markerPage, docId=$docId, name=$name, position=$position, status=$status, doc=$doc, pointerImage=$pointerImage, responsibles=$responsibles, checklistItemAdditionLocations=$checklistItemAdditionLocations, checklistNotes=$checklistNotes, checklistItemPictures=$checklistItemPictures, checklistItemFeedbacks=$checklistItemFeedbacks, uploaded=$uploaded)"
    }


}
