/*
 * Implements the network API by forwarding every call, with its arguments in the same order, to an
 * injected Client. It adds no retries, caching, threading or error handling, so Calls come back
 * unexecuted and Singles come back unsubscribed. Three status-change methods differ only in
 * narrowing the client's Single to BaseFeedbackLoopChecklistItem with cast.
 */
package com.ralmetor.archisnapper5.data.network

import com.ralmetor.archisnapper5.data.models.WeatherModel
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
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.data.network.models.resp.DeviceResponse
import com.ralmetor.archisnapper5.data.network.models.resp.LoginResponse
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.SettingsResponse

import io.reactivex.Single

import javax.inject.Inject

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The Client arrives through constructor injection and is exposed as a public val, so callers can
 * also reach it directly and bypass this wrapper.
 */
class KapiHelperImpl @Inject constructor(val client: Client) : KapiHelper {
    override fun doLogin(req: LoginRequest): Call<LoginResponse> {
        // Hands back the client's Call as is; the request is sent only when the caller executes or
        // enqueues it.
        return client.doLogin(req)
    }

    override fun logSyncEvent(platform: String, version: String, log: String): Call<String> {
        return client.logSyncEvent(platform, version, log)
    }

    override fun sendDeviceInfo(req: DeviceRequest): Call<DeviceResponse> {
        return client.sendDeviceInfo(req)
    }

    override fun uploadVisit(siteId: Long, req: RequestBody): Call<ResponseBody> {
        // The body is forwarded unchanged, so its content type and encoding come entirely from the
        // caller.
        return client.uploadVisit(siteId, req)
    }

    override fun uploadObservation(siteId: Long, visitId: Long, req: RequestBody): Call<ResponseBody> {
        return client.uploadObservation(siteId, visitId, req)
    }

    override fun loadCollaboratorSitelistListRx(token: String, updatedSince: String): Single<List<CollaboratorSiteItem>> {
        return client.loadCollaboratorSitelistListRx(token, updatedSince)
    }

    override fun loadCollaboratorChecklistListRxBySiteIdAndPage(
        siteId: Long,
        page: Long,
        token: String,
        updatedSince: String
    ): Single<List<CollaboratorChecklistItem>> {
        // siteId, page, token and updatedSince keep the same order as in the client; swapping the
        // two strings would not be caught by the compiler.
        return client.loadCollaboratorChecklistListRxBySiteIdAndPage(siteId, page, token, updatedSince)
    }

    override fun loadOwnerChecklistListRxBySiteIdAndPage(
        siteId: Long,
        page: Long,
        token: String,
        updatedSince: String
    ): Single<List<OwnerChecklistItem>> {
        return client.loadOwnerChecklistListRxBySiteIdAndPage(siteId, page, token, updatedSince)
    }

    override fun checkingAtWorkRequest(token: String, siteId: String, data: String?): Single<CheckInAtWorkResponse> {
        // A null data value is forwarded unchanged, with no default put in its place.
        return client.checkingAtWorkRequest(token, siteId, data)
    }

    override fun getWeather(lat: Float, lon: Float, id: String, units: String): Single<WeatherModel> {
        return client.getWeather(lat, lon, id, units)
    }

    override fun loadFileByUrl(url: String): Single<ResponseBody> {
        // Nothing here reads or closes the body, so the subscriber owns it and must close it.
        return client.loadFileByUrl(url)
    }

    override fun changeDoneStatusForSubcontractorChecklistItem(checklistId: Long, req: ToggleOkFromFeedbackRequest): Single<BaseFeedbackLoopChecklistItem> {
        // cast turns the client's Single into one typed as BaseFeedbackLoopChecklistItem; if the
        // emitted item is not an instance of that class, the Single fails with ClassCastException
        // through onError instead of emitting.
        return client.changeDoneStatusForSubcontractorChecklistItem(checklistId, req).cast(BaseFeedbackLoopChecklistItem::class.java)
    }

    override fun sendNewFeedbackForSubcontractorChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback> {
        return client.sendNewFeedbackForSubcontractorChecklistItem(checklistId, req)
    }

    override fun loadFeedbackForSingleChecklist(checklistId: Long, token: String): Single<List<CollaboratorChecklistItemFeedback>> {
        return client.loadFeedbackForSingleChecklist(checklistId, token)
    }

    override fun sendNewFeedbackForOwnerChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback> {
        return client.sendNewFeedbackForOwnerChecklistItem(checklistId, req)
    }

    override fun changeAcceptStatusForOwnerChecklistItem(checklistId: Long, req: AcceptDoneRequest): Single<BaseFeedbackLoopChecklistItem> {
        // Uses the same cast as the subcontractor status change, so a wrong response type surfaces
        // as an onError ClassCastException.
        return client.changeAcceptStatusForOwnerChecklistItem(checklistId, req).cast(BaseFeedbackLoopChecklistItem::class.java)
    }

    override fun changeMainStatusForOwnerChecklistItem(checklistId: Long, req: EditStatusForOwnerCiRequest): Single<BaseFeedbackLoopChecklistItem> {
        // Uses the same cast again; all three status changes therefore return the shared base
        // type.
        return client.changeMainStatusForOwnerChecklistItem(checklistId, req).cast(BaseFeedbackLoopChecklistItem::class.java)
    }

    override fun loadUserSettingsRx(token: String): Single<SettingsResponse> {
        // Unlike the status changes, this result is returned without a cast.
        return client.loadUserSettingsRx(token)
    }
}
