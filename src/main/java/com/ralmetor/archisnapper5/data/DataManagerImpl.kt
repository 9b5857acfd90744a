/*
 * Implements DataManager by forwarding each call to one of three injected helpers: network
 * requests to kapiHelper, sync markers such as updated-since and first-time-sync to
 * kpreferencesHelper, and local records to kdbHelper. No method adds logic, caching or threading
 * of its own, so results, nulls and errors come straight from the helper that answers. Network
 * methods return either Retrofit Call objects, which the caller must execute or enqueue, or RxJava
 * Single values, which do nothing until subscribed. The class holds no state beyond the three
 * helper references given to its constructor.
 */
package com.ralmetor.archisnapper5.data

import com.ralmetor.archisnapper5.data.db.KdbHelper
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.WeatherModel
import com.ralmetor.archisnapper5.data.network.KapiHelper
import com.ralmetor.archisnapper5.data.network.models.req.AcceptDoneRequest
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.req.DeviceRequest
import com.ralmetor.archisnapper5.data.network.models.req.EditStatusForOwnerCiRequest
import com.ralmetor.archisnapper5.data.network.models.req.LoginRequest
import com.ralmetor.archisnapper5.data.network.models.req.ToggleOkFromFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CheckInAtWorkResponse
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.data.network.models.resp.DeviceResponse
import com.ralmetor.archisnapper5.data.network.models.resp.LoginResponse
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.SettingsResponse
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper

import io.reactivex.Single
import io.realm.Realm

import javax.inject.Inject

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Takes the three helpers from the injector. They are public vals, so other code can reach a
 * helper directly, and this class never replaces them after construction.
 */
class DataManagerImpl @Inject constructor(
        val kapiHelper: KapiHelper,
        val kpreferencesHelper: KpreferencesHelper,
        val kdbHelper: KdbHelper) : DataManager {

    /**
     * Passes the helper's nullable result through unchanged, so callers must handle a missing item
     * for the given id.
     */
    override fun getCollaboratorChecklistItem(id: Long): CollaboratorChecklistItem?
            = kdbHelper.getCollaboratorChecklistItem(id)

    /**
     * The return type is inferred from the helper's method, so changing KdbHelper's signature
     * changes this one too.
     */
    override fun deleteOwnerCheckListItemsFeedBack(id: Long) = kdbHelper.deleteOwnerCheckListItemsFeedBack(id)

    /**
     * This lookup may return null, as loadOwnerChecklistItemByUUID may.
     */
    override fun getOwnerCheckListItem(id: Long): OwnerChecklistItem?
            = kdbHelper.getOwnerCheckListItem(id)

    /**
     * Which feedback counts as not uploaded is decided entirely inside the database helper.
     */
    override fun loadAllNotUploadedChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> =
            kdbHelper.loadAllNotUploadedChecklistitemFeedback()

    /**
     * Returns an unexecuted Retrofit Call, so no request is sent until the caller runs execute or
     * enqueue. A Call can be run only once.
     */
    override fun doLogin(req: LoginRequest): Call<LoginResponse> = kapiHelper.doLogin(req)

    /**
     * Same Call contract as doLogin; the three strings go to the API helper as given, with no
     * formatting here.
     */
    override fun logSyncEvent(platform: String, version: String, log: String): Call<String> = kapiHelper.logSyncEvent(platform, version, log)

    override fun sendDeviceInfo(req: DeviceRequest): Call<DeviceResponse> = kapiHelper.sendDeviceInfo(req)

    /**
     * The RequestBody is built by the caller; this layer only forwards it with the site id.
     */
    override fun uploadVisit(siteId: Long, req: RequestBody): Call<ResponseBody> = kapiHelper.uploadVisit(siteId, req)

    /**
     * Takes the visit id in addition to the site id and forwards both unchanged with the caller's
     * body.
     */
    override fun uploadObservation(siteId: Long, visitId: Long, req: RequestBody): Call<ResponseBody> = kapiHelper.uploadObservation(siteId, visitId, req)

    /**
     * Returns a cold RxJava Single, so nothing is requested until subscription. token and
     * updatedSince are forwarded without checks.
     */
    override fun loadCollaboratorSitelistListRx(token: String, updatedSince: String): Single<List<CollaboratorSiteItem>> = kapiHelper.loadCollaboratorSitelistListRx(token, updatedSince)

    /**
     * Fetches a single page of results per call, so loading a whole site needs repeated calls with
     * different page values.
     */
    override fun loadCollaboratorChecklistListRxBySiteIdAndPage(siteId: Long, page: Long, token: String, updatedSince: String): Single<List<CollaboratorChecklistItem>> = kapiHelper.loadCollaboratorChecklistListRxBySiteIdAndPage(siteId, page, token, updatedSince)

    /**
     * Owner counterpart of the collaborator page load above, with the same parameter order.
     */
    override fun loadOwnerChecklistListRxBySiteIdAndPage(siteId: Long, page: Long, token: String, updatedSince: String): Single<List<OwnerChecklistItem>> = kapiHelper.loadOwnerChecklistListRxBySiteIdAndPage(siteId, page, token, updatedSince)

    /**
     * data is nullable and passed on as null when absent; siteId is a String here, unlike the Long
     * site ids elsewhere.
     */
    override fun checkingAtWorkRequest(token: String, siteId: String, data: String?): Single<CheckInAtWorkResponse> =
            kapiHelper.checkingAtWorkRequest(token, siteId, data)

    /**
     * Both the list and its elements may be null; how null entries are treated is left to the
     * database helper.
     */
    override fun saveCollaboratorsSites(list: List<CollaboratorSiteItem?>?)
            = kdbHelper.saveCollaboratorsSites(list)

    override fun loadCollaboratorsSites(): List<CollaboratorSiteItem>
            = kdbHelper.loadCollaboratorsSites()

    override fun clearCollaboratorsSites()
            = kdbHelper.clearCollaboratorsSites()

    override fun saveCollaboratorChecklistItems(list: List<CollaboratorChecklistItem?>?)
            = kdbHelper.saveCollaboratorChecklistItems(list)

    override fun loadAllCollaboratorsChecklistItems(): List<CollaboratorChecklistItem>
            = kdbHelper.loadAllCollaboratorsChecklistItems()

    override fun clearCollaboratorsChecklistItems()
            = kdbHelper.clearCollaboratorsChecklistItems()

    /**
     * The emitted ResponseBody holds an open OkHttp stream, so the subscriber must read and close
     * it.
     */
    override fun loadFileByUrl(url: String): Single<ResponseBody>
            = kapiHelper.loadFileByUrl(url)

    override fun saveCollaboratorChecklistPicture(pic: CollaboratorChecklistPicture?)
            = kdbHelper.saveCollaboratorChecklistPicture(pic)

    override fun saveCollaboratorPointerImage(pic: CollaboratorPointerImage?)
            = kdbHelper.saveCollaboratorPointerImage(pic)

    /**
     * Touches only the database helper and makes no network call here, so the server copy is
     * updated by a separate request.
     */
    override fun changeCollaboratorChecklistItemDoneStatus(itemUuid: String?, done: Boolean)
            = kdbHelper.changeCollaboratorChecklistItemDoneStatus(itemUuid, done)

    override fun changeOwnerChecklistItemAcceptedStatus(itemUuid: String?, accepted: Boolean) =
        kdbHelper.changeOwnerChecklistItemAcceptedStatus(itemUuid, accepted)

    /**
     * message is stored against the item identified by itemUuid; both may be null and are
     * forwarded as is.
     */
    override fun saveNewMessage(itemUuid: String?, message: CollaboratorChecklistItemFeedback?)
            = kdbHelper.saveNewMessage(itemUuid, message)

    /**
     * Returns the updated item as BaseFeedbackLoopChecklistItem, the same type returned by the
     * owner accept and main-status calls.
     */
    override fun changeDoneStatusForSubcontractorChecklistItem(checklistId: Long, req: ToggleOkFromFeedbackRequest):
            Single<BaseFeedbackLoopChecklistItem> = kapiHelper.changeDoneStatusForSubcontractorChecklistItem(checklistId, req)

    override fun sendNewFeedbackForSubcontractorChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest):
            Single<CollaboratorChecklistItemFeedback> = kapiHelper.sendNewFeedbackForSubcontractorChecklistItem(checklistId, req)

    override fun deleteLocalChecklistitemFeedback(itemId: Long)
            = kdbHelper.deleteLocalChecklistitemFeedback(itemId)

    /**
     * Takes no value, so the stored updated-since value is chosen inside the preferences helper,
     * not by the caller.
     */
    override fun setUpdatedSince()
            = kpreferencesHelper.setUpdatedSince()

    /**
     * Returns a non-null String, matching the updatedSince parameter type of the list loads above.
     */
    override fun loadUpdatedSince(): String
            = kpreferencesHelper.loadUpdatedSince()

    override fun clearUpdatedSince()
            = kpreferencesHelper.clearUpdatedSince()

    /**
     * This overload deletes by UUID alone; the next one also takes siteId, which lets the helper
     * narrow the delete to one site.
     */
    override fun deleteOwnerChecklistitemByUuid(uuid: String?)
            = kdbHelper.deleteOwnerChecklistitemByUuid(uuid)

    override fun deleteOwnerChecklistitemByUuidAndSiteId(uuid: String?, siteId: Long) =
            kdbHelper.deleteOwnerChecklistitemByUuidAndSiteId(uuid, siteId)

    override fun deleteCollaboratorChecklistitemByUuid(uuid: String?) =
            kdbHelper.deleteCollaboratorChecklistitemByUuid(uuid)


    override fun deleteCollaboratorChecklistitemByUuidAndSiteId(uuid: String?, siteId: Long) =
            kdbHelper.deleteCollaboratorChecklistitemByUuidAndSiteId(uuid, siteId)

    /**
     * id is nullable and forwarded as is; handling of null is up to the database helper.
     */
    override fun deleteCollaboratorSiteById(id: Long?) = kdbHelper.deleteCollaboratorSiteById(id)

    /**
     * Takes no arguments, unlike the Realm overload further down, which also takes an id.
     */
    override fun loadAllCollaboratorChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> = kdbHelper.loadAllCollaboratorChecklistitemFeedback()

    override fun updateCollaboratorChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?) = kdbHelper.updateCollaboratorChecklisitemFeedback(item)

    override fun loadFeedbackForSingleChecklist(checklistId: Long, token: String): Single<List<CollaboratorChecklistItemFeedback>> =
            kapiHelper.loadFeedbackForSingleChecklist(checklistId, token)


    override fun updateCollaboratorChecklistitem(item: CollaboratorChecklistItem?) = kdbHelper.updateCollaboratorChecklistitem(item)

    /**
     * This method, getAllChecklistItemsToDelete and removeChecklistItemToDeleteFromListByUUID
     * together manage a stored list of pending deletions: add an item, read all entries, and
     * remove an entry by UUID.
     */
    override fun addChecklistItemToDeleteList(checklistItem: ChecklistItem?) = kdbHelper.addChecklistItemToDeleteList(checklistItem)

    override fun getAllChecklistItemsToDelete(): List<ChecklistItemToDelete> = kdbHelper.getAllChecklistItemsToDelete()

    override fun removeChecklistItemToDeleteFromListByUUID(uuid: String?)
            = kdbHelper.removeChecklistItemToDeleteFromListByUUID(uuid)

    //    ///OWNER side
    override fun setUpdatedSinceForOwner() = kpreferencesHelper.setUpdatedSinceForOwner()
    /**
     * Owner counterparts of setUpdatedSince and loadUpdatedSince, reached through separate helper
     * methods.
     */
    override fun loadUpdatedSinceForOwner(): String = kpreferencesHelper.loadUpdatedSinceForOwner()
    override fun loadAllOwnerChecklistItems(): List<OwnerChecklistItem> = kdbHelper.loadAllOwnerChecklistItems()

    /**
     * Owner feedback shares the CollaboratorChecklistItemFeedback type with the collaborator side.
     */
    override fun loadAllOwnerChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> =
            kdbHelper.loadAllOwnerChecklistitemFeedback()

    override fun loadAllSites(): List<Site> = kdbHelper.loadAllSites()

    override fun saveOwnerChecklistItems(list: List<OwnerChecklistItem?>?) = kdbHelper.saveOwnerChecklistItems(list)

    override fun updateOwnerChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?) =
            kdbHelper.updateOwnerChecklisitemFeedback(item)

    override fun updateOwnerChecklistitem(item: OwnerChecklistItem?) = kdbHelper.updateOwnerChecklistitem(item)

    override fun sendNewFeedbackForOwnerChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest):
            Single<CollaboratorChecklistItemFeedback> =
            kapiHelper.sendNewFeedbackForOwnerChecklistItem(checklistId, req)

    /**
     * status is a plain String with no checking here, so any value reaches the database helper.
     */
    override fun changeOwnerChecklistItemMainStatus(itemUuid: String?, status: String)
            = kdbHelper.changeOwnerChecklistItemMainStatus(itemUuid, status)

    override fun changeAcceptStatusForOwnerChecklistItem(checklistId: Long, req: AcceptDoneRequest):
            Single<BaseFeedbackLoopChecklistItem> = kapiHelper.changeAcceptStatusForOwnerChecklistItem(checklistId, req)

    override fun changeMainStatusForOwnerChecklistItem(checklistId: Long, req: EditStatusForOwnerCiRequest):
            Single<BaseFeedbackLoopChecklistItem> = kapiHelper.changeMainStatusForOwnerChecklistItem(checklistId, req)

    /**
     * Returns a Long count, while the not-synced counts below return Int.
     */
    override fun loadOwnerChecklistItemsCount(siteId: Long): Long = kdbHelper.loadOwnerChecklistItemsCount(siteId)

    override fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long): List<CollaboratorChecklistItem> =
            kdbHelper.loadCollaboratorsChecklistItemsBySiteId(siteId)

    override fun loadOwnerChecklistItemsBySiteId(siteId: Long): List<OwnerChecklistItem> =
            kdbHelper.loadOwnerChecklistItemsBySiteId(siteId)

    override fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String): CollaboratorChecklistItem? =
            kdbHelper.loadCollaboratorsChecklistItemByUUID(checklistUUID)

    override fun loadOwnerChecklistItemByUUID(checklistUUID: String): OwnerChecklistItem? =
            kdbHelper.loadOwnerChecklistItemByUUID(checklistUUID)

    /**
     * Counts come straight from the database helper; the ForSite variants restrict the count to
     * one site id.
     */
    override fun getCollaboratorNotSyncedItemsAmount(): Int =
            kdbHelper.getCollaboratorNotSyncedItemsAmount()

    override fun getCollaboratorNotSyncedItemsAmountForSite(id: Long): Int =
            kdbHelper.getCollaboratorNotSyncedItemsAmountForSite(id)

    override fun getOwnerNotSyncedItemsAmount(): Int = kdbHelper.getOwnerNotSyncedItemsAmount()

    override fun getOwnerNotSyncedItemsAmountForSite(id: Long): Int =
            kdbHelper.getOwnerNotSyncedItemsAmountForSite(id)

    /**
     * isFirstTimeSync, setFirstTimeSyncSuccess and clearFirstTimeSync read, set and reset the
     * first-sync state held by the preferences helper.
     */
    override fun isFirstTimeSync(): Boolean = kpreferencesHelper.isFirstTimeSync()

    override fun setFirstTimeSyncSuccess() = kpreferencesHelper.setFirstTimeSyncSuccess()

    override fun clearFirstTimeSync() = kpreferencesHelper.clearFirstTimeSync()

    /**
     * Coordinates are Float; id and units are forwarded as strings without checks.
     */
    override fun getWeather(lat: Float, lon: Float, id: String, units: String):
            Single<WeatherModel> = kapiHelper.getWeather(lat, lon, id, units)

    /**
     * A lazy Single like the other Rx loads; token is passed through unchanged.
     */
    override fun loadUserSettingsRx(token: String):
            Single<SettingsResponse> = kapiHelper.loadUserSettingsRx(token)

    /**
     * These overloads hand the caller's Realm straight to the database helper. This class never
     * opens or closes that instance, so its lifetime stays with the caller. They differ from the
     * no-argument loads only by that parameter.
     */
    override fun loadCollaboratorsSites(realm: Realm): List<CollaboratorSiteItem> = kdbHelper.loadCollaboratorsSites(realm)
    override fun loadAllCollaboratorsChecklistItems(realm: Realm): List<CollaboratorChecklistItem> = kdbHelper.loadAllCollaboratorsChecklistItems(realm)
    override fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long, realm: Realm):
            List<CollaboratorChecklistItem> = kdbHelper.loadCollaboratorsChecklistItemsBySiteId(siteId, realm)
    override fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String, realm: Realm):
            CollaboratorChecklistItem? = kdbHelper.loadCollaboratorsChecklistItemByUUID(checklistUUID, realm)
    /**
     * Unlike the no-argument feedback load, this overload also takes an id and passes it along
     * with the caller's Realm.
     */
    override fun loadAllCollaboratorChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback> = kdbHelper.loadAllCollaboratorChecklistitemFeedback(realm, id)

    override fun loadAllOwnerChecklistItems(realm: Realm): List<OwnerChecklistItem> = kdbHelper.loadAllOwnerChecklistItems(realm)
    /**
     * Same pattern as the collaborator feedback overload: the caller's Realm plus an id.
     */
    override fun loadAllOwnerChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback> = kdbHelper.loadAllOwnerChecklistitemFeedback(realm, id)

    override fun loadOwnerChecklistItemsBySiteId(siteId: Long, realm: Realm): List<OwnerChecklistItem> = kdbHelper.loadOwnerChecklistItemsBySiteId(siteId, realm)
    /**
     * Nullable result as in the version without a Realm; the caller's Realm is passed straight
     * through.
     */
    override fun loadOwnerChecklistItemByUUID(checklistUUID: String, realm: Realm): OwnerChecklistItem? = kdbHelper.loadOwnerChecklistItemByUUID(checklistUUID, realm)
}
