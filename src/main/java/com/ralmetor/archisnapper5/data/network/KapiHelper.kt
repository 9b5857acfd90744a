/*
 * Declares the app's network API: login, device and sync reporting, visit and observation uploads,
 * site and checklist loading, feedback, status changes, weather, file download and user settings.
 * Most of the login, device-info, sync-log and upload methods return a retrofit Call, which does
 * nothing until the caller runs execute or enqueue. The loading, feedback and status methods
 * return an RxJava Single, whose work starts only when something subscribes to it. The list loads
 * take an explicit token and updatedSince, so the caller supplies credentials and the sync point
 * on each call.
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

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

interface KapiHelper {
    /**
     * The returned Call runs only once; to retry, the caller must clone it rather than execute it
     * again.
     */
    fun doLogin(req: LoginRequest): Call<LoginResponse>

    fun logSyncEvent(platform: String, version: String, log: String): Call<String>
    fun sendDeviceInfo(req: DeviceRequest): Call<DeviceResponse>
    /**
     * The caller builds the RequestBody, including its content type; the returned ResponseBody
     * must be closed by whoever reads it.
     */
    fun uploadVisit(siteId: Long, req: RequestBody): Call<ResponseBody>
    fun uploadObservation(siteId: Long, visitId: Long, req: RequestBody): Call<ResponseBody>

    /**
     * updatedSince is passed through as a string, so its format is the caller's responsibility.
     */
    fun loadCollaboratorSitelistListRx(token: String, updatedSince: String): Single<List<CollaboratorSiteItem>>
    /**
     * Returns one page per call for the given site, so callers fetching a whole site must request
     * successive page values themselves.
     */
    fun loadCollaboratorChecklistListRxBySiteIdAndPage(
        siteId: Long,
        page: Long,
        token: String,
        updatedSince: String
    ): Single<List<CollaboratorChecklistItem>>

    fun loadOwnerChecklistListRxBySiteIdAndPage(
        siteId: Long,
        page: Long,
        token: String,
        updatedSince: String
    ): Single<List<OwnerChecklistItem>>

    /**
     * data may be null, unlike the other string parameters here.
     */
    fun checkingAtWorkRequest(token: String, siteId: String, data: String?): Single<CheckInAtWorkResponse>

    fun getWeather(lat: Float, lon: Float, id: String, units: String): Single<WeatherModel>
    /**
     * Emits the raw body without parsing; the subscriber must read and close it.
     */
    fun loadFileByUrl(url: String): Single<ResponseBody>


    /**
     * Status changes for subcontractor and owner items all resolve to the shared
     * BaseFeedbackLoopChecklistItem type.
     */
    fun changeDoneStatusForSubcontractorChecklistItem(checklistId: Long, req: ToggleOkFromFeedbackRequest): Single<BaseFeedbackLoopChecklistItem>

    fun sendNewFeedbackForSubcontractorChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback>

    /**
     * Takes a token, while the feedback senders beside it do not.
     */
    fun loadFeedbackForSingleChecklist(checklistId: Long, token: String): Single<List<CollaboratorChecklistItemFeedback>>

    fun sendNewFeedbackForOwnerChecklistItem(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback>

    fun changeAcceptStatusForOwnerChecklistItem(checklistId: Long, req: AcceptDoneRequest): Single<BaseFeedbackLoopChecklistItem>

    fun changeMainStatusForOwnerChecklistItem(checklistId: Long, req: EditStatusForOwnerCiRequest): Single<BaseFeedbackLoopChecklistItem>
    fun loadUserSettingsRx(token: String): Single<SettingsResponse>
}
