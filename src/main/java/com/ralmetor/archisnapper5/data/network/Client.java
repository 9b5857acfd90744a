/*
 * Declares the Retrofit API for the app's backend: each method maps one HTTP endpoint to a Java
 * call, and the implementation comes from Retrofit.create, as ServiceGenerator.createService does.
 * Methods returning Call send nothing until the caller executes or enqueues the call, while
 * methods returning Single send the request when subscribed, through the RxJava 2 adapter. Bodies
 * are either typed request objects that Jackson turns into JSON or RequestBody values the caller
 * builds, and replies come back as typed models, Response wrappers or raw ResponseBody. The
 * endpoints cover sync logging, settings and lookups, collaborator and owner checklist work,
 * visits and their checklist items, picture and file uploads, login, and downloads by absolute
 * URL.
 */
package com.ralmetor.archisnapper5.data.network;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.WeatherModel;
import com.ralmetor.archisnapper5.data.network.models.req.AcceptDoneRequest;
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest;
import com.ralmetor.archisnapper5.data.network.models.req.DeviceRequest;
import com.ralmetor.archisnapper5.data.network.models.req.EditStatusForOwnerCiRequest;
import com.ralmetor.archisnapper5.data.network.models.req.LoginRequest;
import com.ralmetor.archisnapper5.data.network.models.req.ToggleOkFromFeedbackRequest;
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem;
import com.ralmetor.archisnapper5.data.network.models.resp.CheckInAtWorkResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.CheckLIstImageResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.ChecklistPictureUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem;
import com.ralmetor.archisnapper5.data.network.models.resp.ContactDetailUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.CreateNewVisitResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.DeviceResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.LoginResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem;
import com.ralmetor.archisnapper5.data.network.models.resp.SettingsResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.SingleVisitResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.SitePictureUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.UuidToIdResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.VisitPictureUploadedResponse;
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportItem;

import io.reactivex.Single;

import java.util.List;

import javax.annotation.Nonnull;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths that start with "/" resolve from the host root of the base URL, and paths without it
 * resolve relative to the base URL's own path; with a bare host as base URL both give the same
 * address, but a base URL that has a path would send them to different places.
 */
public interface Client {

    // Sync event logging
    @POST("api/v6/mobile-logger")
    Call<String> logSyncEvent(@Query("platform") String platform,
                              @Query("version") String version,
                              @Query("logs") String logs);


    /**
     * Coordinates go out as float query values, and appId and units are passed through unchanged;
     * the relative path resolves against the base URL.
     */
    @GET("data/2.5/weather")
    Single<WeatherModel> getWeather(@Query("lat") float latitude,
                               @Query("lon") float longitude,
                               @Query("APPID") String appId,
                               @Query("units") String units);


    /**
     * The key is sent under the auth_token query name, the same name the other endpoints use for
     * the session token.
     */
    @Headers("Accept: application/json")
    @GET("/api/v6/settings")
    Single<SettingsResponse> loadUserSettingsRx(@Query("auth_token") String apiKey);

    @Headers("Accept: application/json")
    @GET("/api/v6/uuid_to_id/{uuid}")
    Single<UuidToIdResponse> convertUuidToId(@Path("uuid") String objectUuid);



    /**
     * Returns the raw reply unparsed; uploadVisit below hits the same endpoint as a Call, and
     * createNewVisit_v6Rx as a typed CreateNewVisitResponse.
     */
    @Headers("Accept: application/json")
    @POST("api/v6/sites/{siteId}/visits")
    Single<ResponseBody> uploadVisitRx(@Path("siteId") long siteId,
                                       @Body RequestBody visit);


    // Collaborator
    @GET("api/v6/collaborator/sites.json")
    Single<List<CollaboratorSiteItem>> loadCollaboratorSitelistListRx(@Query("auth_token") String authtoken, @Query("updated_since") String timestamp);


    /**
     * Reads one page of items for one site, filtered through the q[site_id_eq] query; the caller
     * moves page forward to read more, and a null timestamp leaves updated_since out of the URL,
     * since Retrofit skips null query values.
     */
    @Nonnull
    @GET("api/v6/collaborator/checklist_items.json")
    Single<List<CollaboratorChecklistItem>> loadCollaboratorChecklistListRxBySiteIdAndPage(@Query("q[site_id_eq]") long siteId, @Query("page") long page, @Query("auth_token") String authtoken, @Query("updated_since") String timestamp);


    /**
     * Loads the whole feedback list for one collaborator checklist item by its numeric id.
     */
    @Headers("Accept: application/json")
    @GET("api/v6/collaborator/checklist_items/{checklistId}/feedback")
    Single<List<CollaboratorChecklistItemFeedback>> loadFeedbackForSingleChecklist(@Path("checklistId") long id, @Query("auth_token") String authtoken);

    /**
     * The owner variant further down posts the same request type to the owner path and returns the
     * same feedback type.
     */
    @Headers("Accept: application/json")
    @POST("api/v6/collaborator/checklist_items/{checklistId}/checklist_item_feedback")
    Single<CollaboratorChecklistItemFeedback> sendNewFeedbackForSubcontractorChecklistItem(@Path("checklistId") long id, @Body ChecklistitemFeedbackRequest requestBody);


    /**
     * Returns the item as the server holds it after the PUT, so the caller gets the new state
     * without a second load.
     */
    @Headers("Accept: application/json")
    @PUT("api/v6/collaborator/checklist_items/{checklistId}/toggle_ok_from_feedback.json")
    Single<CollaboratorChecklistItem> changeDoneStatusForSubcontractorChecklistItem(@Path("checklistId") long id, @Body ToggleOkFromFeedbackRequest requestBody);




    // Owner
    @GET("api/v6/owner/checklist_items.json")
    Single<List<OwnerChecklistItem>> loadOwnerChecklistListRxBySiteIdAndPage(@Query("q[site_id_eq]") long siteId, @Query("page") long page, @Query("auth_token") String authtoken, @Query("updated_since") String timestamp);


    /**
     * Unlike the GET list calls, no token is passed here, so anything the server needs must travel
     * in the request object.
     */
    @Headers("Accept: application/json")
    @PUT("api/v6/owner/checklist_items/{checklistId}/edit_status")
    Single<OwnerChecklistItem> changeMainStatusForOwnerChecklistItem(@Path("checklistId") long id, @Body EditStatusForOwnerCiRequest requestBody);


    @Headers("Accept: application/json")
    @PUT("api/v6/owner/checklist_items/{checklistId}/accept_done.json")
    Single<OwnerChecklistItem> changeAcceptStatusForOwnerChecklistItem(@Path("checklistId") long id, @Body AcceptDoneRequest requestBody);


    @Headers("Accept: application/json")
    @POST("api/v6/owner/checklist_items/{checklistId}/checklist_item_feedback")
    Single<CollaboratorChecklistItemFeedback> sendNewFeedbackForOwnerChecklistItem(@Path("checklistId") long id, @Body ChecklistitemFeedbackRequest requestBody);



    /**
     * The token goes in the query string and the file is the only multipart part; that part
     * carries its own form name and filename, set when the caller builds it.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("api/v6/visits/{visitId}/signed_reports")
    Call<ResponseBody> uploadSignedReport(@Path("visitId") long visitId, @Query("auth_token") String authtoken, @Part MultipartBody.Part file);



    /**
     * The first argument, although named siteId, fills the {visitId} segment, as in the other
     * visit checklist methods below.
     */
    @DELETE("/api/v6/visits/{visitId}/checklist_items/{checkId}")
    @Headers("Accept: application/json")
    Single<ChecklistItem> deleteVisitChecklist_v6Rx(@Path("visitId") long siteId, @Path("checkId") long checkId, @Query("auth_token") String authtoken);


    /**
     * The caller builds the RequestBody and so picks its content type; a non-2xx reply makes the
     * Single fail instead of emitting an item.
     */
    @PUT("/api/v6/visits/{visitId}/checklist_items/{checkId}")
    @Headers("Accept: application/json")
    Single<ChecklistItem> updateVisitChecklist_v6Rx(@Path("visitId") long siteId,
                                                @Path("checkId") long checkId,
                                                @Body RequestBody visit);
    /**
     * Same request as updateVisitChecklist_v6Rx, but the Response wrapper lets the caller read the
     * status code and headers and receive error replies as values rather than as a failed Single.
     */
    @PUT("/api/v6/visits/{visitId}/checklist_items/{checkId}")
    @Headers("Accept: application/json")
    Single<Response<ChecklistItem>> updateVisitChecklist_v6Rx_response(@Path("visitId") long siteId,
                                                    @Path("checkId") long checkId,
                                                    @Body RequestBody visit);

    /**
     * Typed create: a non-2xx reply ends the Single with an error.
     */
    @POST("/api/v6/visits/{visitId}/checklist_items")
    @Headers("Accept: application/json")
    Single<ChecklistItem> createNewVisitChecklist_v6Rx(@Path("visitId") long siteId,
                                                       @Body RequestBody visit);
    /**
     * Same POST as createNewVisitChecklist_v6Rx, wrapped in Response so status and error bodies
     * stay readable.
     */
    @POST("/api/v6/visits/{visitId}/checklist_items")
    @Headers("Accept: application/json")
    Single<Response<ChecklistItem>> createNewVisitChecklist_v6Rx_response(@Path("visitId") long siteId,
                                                       @Body RequestBody visit);

    /**
     * Call form of the same create, for code that runs the request with execute or enqueue instead
     * of subscribing.
     */
    @POST("/api/v6/visits/{visitId}/checklist_items")
    @Headers("Accept: application/json")
    Call<ChecklistItem> createNewVisitChecklist_v6(@Path("visitId") long siteId,
                                                   @Body RequestBody visit);

    /**
     * PUTs the caller-built body onto the site resource itself and returns the reply unparsed.
     */
    @PUT("/api/v6/sites/{siteId}")
    @Headers("Accept: application/json")
    Single<ResponseBody> uploadSiteNote_v6Rx(@Path("siteId") long siteId, @Body RequestBody contactDetailItem);

    /**
     * Both ids go into the path, so the visit must already exist on the server.
     */
    @PUT("/api/v6/sites/{siteId}/visits/{visitId}")
    @Headers("Accept: application/json")
    Single<CreateNewVisitResponse> updateNewVisit_v6Rx(@Path("siteId") long siteId, @Path("visitId") long visitId, @Body RequestBody visit);

    /**
     * Call form of createNewVisit_v6Rx; both post to the same path as uploadVisit and
     * uploadVisitRx.
     */
    @POST("/api/v6/sites/{siteId}/visits")
    @Headers("Accept: application/json")
    Call<CreateNewVisitResponse> createNewVisit_v6(@Path("siteId") long siteId, @Body RequestBody visit);

    @POST("/api/v6/sites/{siteId}/visits")
    @Headers("Accept: application/json")
    Single<CreateNewVisitResponse> createNewVisit_v6Rx(@Path("siteId") long siteId, @Body RequestBody visit);

    @POST("/api/v6/contact_details")
    @Headers("Accept: application/json")
    Single<ContactDetailUploadedResponse> uploadContactDetail_v6Rx(@Body RequestBody contactDetailItem);

    /**
     * Each text field is its own part named by its annotation, so the caller wraps every value,
     * including the token passed as id, in a RequestBody; the image rides in the final unnamed
     * file part.
     */
    @Multipart
    @POST("/api/v6/checklist_pictures")
    @Headers("Accept: application/json")
    Single<ChecklistPictureUploadedResponse> uploadChecklistPicture(@Part("auth_token") RequestBody id,
                                          @Part("checklist_item_uuid") RequestBody checklist_item_uuid,
                                          @Part("uuid") RequestBody uuid,
                                          @Part("created_at") RequestBody created_at,
                                          @Part("comment") RequestBody comment,
                                          @Part("copied") RequestBody copied,
                                          @Part MultipartBody.Part file);

    /**
     * All four values, including last_sync, go in the query string of a GET.
     */
    @GET("api/v6/checklist_pictures/get_updated_version")
    @Headers("Accept: application/json")
    Call<CheckLIstImageResponse> checkUpdate(@Query("id") String id,
                                             @Query("uuid") String uuid,
                                             @Query("last_sync") String last_sync,
                                             @Query("auth_token") String AUTH_TOKEN
    );

    /**
     * Same part layout as uploadChecklistPicture, keyed by visit_uuid and with no comment or
     * copied parts.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("api/v6/visit_pictures")
    Single<VisitPictureUploadedResponse> uploadVisitPicture(
            @Part("auth_token") RequestBody id,
            @Part("visit_uuid") RequestBody visit_uuid,
            @Part("uuid") RequestBody uuid,
            @Part("created_at") RequestBody created_at,
            @Part MultipartBody.Part file);


    /**
     * The absolute URL overrides the base URL, so this request goes to another host; the key and
     * store flag travel as named text parts beside the file.
     */
    @Deprecated
    @Multipart
    @POST("https://upload.uploadcare.com/base/")
    Call<ResponseBody> uploadRealmToUploadcare(
            @Part("UPLOADCARE_PUB_KEY") RequestBody publicIdKey,
            @Part("UPLOADCARE_STORE") RequestBody store,
            @Part MultipartBody.Part file);


    /**
     * filePath is sent as a text part named file, next to the binary file part.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("api/v6/mobile-dumps/upload")
    Call<ResponseBody> uploadRealmToCloud(
            @Part("auth_token") RequestBody authtoken,
            @Part("file") RequestBody filePath,
            @Part MultipartBody.Part file);


    /**
     * The site id is in the path while the token is a multipart text part, not a query value.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("api/v6/sites/{site_id}/site_pictures")
    Single<SitePictureUploadedResponse> uploadSitePicture(
            @Path("site_id") long siteId,
            @Part("auth_token") RequestBody authtoken,
            @Part MultipartBody.Part file);



    /**
     * Call form; the list is deserialized by Jackson into SignedReportItem objects.
     */
    @Headers("Accept: application/json")
    @GET("api/v6/visits/{visitId}/signed_reports")
    Call<List<SignedReportItem>> loadSignedReportsList(@Path("visitId") long visitId, @Query("auth_token") String authtoken);


    @Headers("Accept: application/json")
    @POST("api/v6/user/device")
    Call<DeviceResponse> sendDeviceInfo(@Body DeviceRequest deviceRequest);

    /**
     * Same endpoint as doLoginRx, without the Accept header.
     */
    @POST("api/v6/sessions/login")
    Call<LoginResponse> doLogin(@Body LoginRequest loginRequest);

    @Headers("Accept: application/json")
    @POST("api/v6/sessions/login")
    Single<LoginResponse> doLoginRx(@Body LoginRequest loginRequest);

    /**
     * Accepts any content type, and every value, including site_id as a String, goes in the query
     * string of the POST rather than in a body.
     */
    @Headers("Accept: */*")
    @POST("api/v6/checkin_at_works")
    Single<CheckInAtWorkResponse> checkingAtWorkRequest(@Query("auth_token") String key,
                                                        @Query("site_id") String site_id,
                                                        @Query("qr_data") String qr_data);

    @Headers("Accept: application/json")
    @POST("api/v6/sites/{siteId}/visits")
    Call<ResponseBody> uploadVisit(@Path("siteId") long siteId,
                                   @Body RequestBody visit);


    /**
     * Same path as updateNewVisit_v6Rx, but returns the raw body as a Call.
     */
    @Headers("Accept: application/json")
    @PUT("api/v6/sites/{siteId}/visits/{visitId}")
    Call<ResponseBody> uploadObservation(@Path("siteId") long siteId,
                                         @Path("visitId") long visitId,
                                         @Body RequestBody visit);



    @Headers("Accept: application/json")
    @GET("api/v6/sites/{siteId}/visits/{visitId}")
    Call<ResponseBody> loadSingleVisit(@Path("siteId") long siteId, @Path("visitId") long visitId, @Query("auth_token") String authtoken);

    /**
     * Same GET as loadSingleVisit with app_version and platform added as query values.
     */
    @Headers("Accept: application/json")
    @GET("api/v6/sites/{siteId}/visits/{visitId}")
    Call<ResponseBody> loadSingleVisitWithImages(@Path("siteId") long siteId, @Path("visitId") long visitId, @Query("auth_token") String authtoken, @Query("app_version") String appversion, @Query("platform") String platform);

    /**
     * Same GET again, with Jackson mapping the reply to SingleVisitResponse.
     */
    @Headers("Accept: application/json")
    @GET("api/v6/sites/{siteId}/visits/{visitId}")
    Call<SingleVisitResponse> loadSingleVisitDeserealized(@Path("siteId") long siteId, @Path("visitId") long visitId, @Query("auth_token") String authtoken);

    @GET
    Call<ResponseBody> downloadPdfReport(@Url String fileUrl, @Query("auth_token") String authtoken);

    /**
     * No token is added here, so fileUrl must already carry whatever access the server needs.
     */
    @GET
    Single<ResponseBody> downloadFieldReportRx(@Url String fileUrl);

    @GET
    Single<ResponseBody> downloadChecklistPictureRx(@Url String fileUrl);

    @GET
    Single<ResponseBody> loadFileByUrl(@Url String fileUrl);
}
