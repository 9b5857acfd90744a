/*
 * Describes a checklist item shared by feedback-loop models, with Realm lists of notes, pictures,
 * additional locations, feedbacks and responsibles. Three computed getters gather picture sources
 * from checklistItemPictures, then the main pointerImage, then each additional location's
 * pointerImage, always in that order. The two URL getters drop null sources, while allPointerImage
 * keeps a null main image. Each call rebuilds its list from the current field values, so nothing
 * is cached between calls.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import io.realm.RealmList

interface BaseFeedbackLoopChecklistItem {

    var uuid: String?
    var id: Long?
    var status: String?
    var checklistNotes: RealmList<CollaboratorChecklistNote>?
    var name: String?
    var markerX: Double?
    var markerY: Double?
    var markerPage: Long?
    var visitId: Long?
    var position: Long?
    var docId: Long?
    var categoryName: String?
    var categoryPosition: Long?
    var checklistItemPictures: RealmList<CollaboratorChecklistPicture>?
    var okFromFeedback: Boolean?
    var areaName: String?
    var siteId: Long?
    var doc: CollaboratorChecklistItemDoc?
    var pointerImage: CollaboratorPointerImage?
    var checklistItemAdditionLocations: RealmList<CollaboratorChecklistItemAdditionalLocation>?
    var checklistItemFeedbacks: RealmList<CollaboratorChecklistItemFeedback>?
    var date: String?
    var visitUuid: String?
    var responsibles: RealmList<CollaboratorChecklistItemResponsible>?
    var checkId: Long?
    var uploaded: Boolean
    var uniqueIndex: Long?
    var firstSeenLabel: String?

    val urls: ArrayList<String> get() {
        // Full-size sources: each picture's pathOrUrlFull, then the main and additional pointer
        // images' pathOrBigUrl, nulls dropped.
        val picturesList = checklistItemPictures?.mapNotNull { it.pathOrUrlFull } ?: emptyList()
        val singlePictureUrl = pointerImage?.pathOrBigUrl
        val singleAdditionalPictureUrlList: List<String> = checklistItemAdditionLocations?.mapNotNull { it.pointerImage?.pathOrBigUrl } ?: emptyList()
        val allUrls = picturesList + listOfNotNull(singlePictureUrl, *singleAdditionalPictureUrlList.toTypedArray())
        return ArrayList(allUrls)
    }

    /**
     * Same order as urls but built from pathOrUrl values and capped at four entries for the
     * adapter; for example, six sources give the first four.
     */
    val urlsPicturesForAdapter: List<String> get() {
        val picturesList = checklistItemPictures?.mapNotNull { it.pathOrUrl } ?: emptyList()
        val singlePictureUrl = pointerImage?.pathOrUrl
        val singleAdditionalPictureUrlList: List<String> = checklistItemAdditionLocations?.mapNotNull { it.pointerImage?.pathOrUrl } ?: emptyList()
        val allUrls = picturesList + listOfNotNull(singlePictureUrl, *singleAdditionalPictureUrlList.toTypedArray())
        return if (allUrls.isNotEmpty()) if (allUrls.size > 4) allUrls.subList(0, 4) else allUrls.subList(0, allUrls.size) else emptyList()
    }

    /**
     * Index 0 is always the main image, so additional images start at index 1; additional
     * locations without an image are skipped.
     */
    val allPointerImage: ArrayList<CollaboratorPointerImage?> get() {
        // The main pointer image always comes first, even when it is null
        val list = ArrayList(listOf(pointerImage))

        checklistItemAdditionLocations?.map {
            if (it.pointerImage != null) {
                list.add(it.pointerImage!!)
            }
        }
        return list
    }

}
