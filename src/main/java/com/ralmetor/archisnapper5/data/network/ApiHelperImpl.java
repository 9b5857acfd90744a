/*
 * Moves data between the local Realm store and the server through static calls that keep no
 * instance state. Summary syncs delete local checklists, contacts and sites that the server no
 * longer lists. Upload methods pick rows not marked uploaded (all of them, or one siteId's), send
 * them through Volley or a Retrofit Client with RxJava, mark each confirmed row uploaded on the
 * main thread, and report through OnTaskDone or ResponseInteraction. Progress text goes through
 * updateProgressDialog. Checklist item requests carry the visit's stored server visitId, which the
 * visit uploads write, so visits must go before their items.
 */
package com.ralmetor.archisnapper5.data.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl;
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete;
import com.ralmetor.archisnapper5.data.models.BasePicture;
import com.ralmetor.archisnapper5.data.models.BasePictureInterface;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SiteNote;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistPictureBeforeUploadingModel;
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistPictureBeforeUploadingModelKt;
import com.ralmetor.archisnapper5.data.network.models.req.DeviceModel;
import com.ralmetor.archisnapper5.data.network.models.req.DeviceRequest;
import com.ralmetor.archisnapper5.data.network.models.req.LoginRequest;
import com.ralmetor.archisnapper5.data.network.models.req.SitePictureBeforeUploadingModel;
import com.ralmetor.archisnapper5.data.network.models.req.VisitPictureBeforeUploadingModel;
import com.ralmetor.archisnapper5.data.network.models.req.VisitPictureBeforeUploadingModelKt;
import com.ralmetor.archisnapper5.data.network.models.resp.ChecklistPictureUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.ContactDetailUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.CreateNewVisitResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.DeviceResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.LoginResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.SitePictureUploadedResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.UuidToIdResponse;
import com.ralmetor.archisnapper5.data.network.models.resp.VisitPictureUploadedResponse;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain.OnTaskDone;
import com.ralmetor.archisnapper5.helpers.InputStreamVolleyRequest;
import com.ralmetor.archisnapper5.helpers.MultipartRequest;
import com.ralmetor.archisnapper5.utils.ASJsonArrayRequest;
import com.ralmetor.archisnapper5.utils.ASJsonObjectRequest;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.FileUtils;
import com.ralmetor.archisnapper5.utils.ParserUtil;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.CustomPDFActivity;
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ApiHelperImpl {
    public static final String SIGNED_REPORT_TMP_PATH = "signed_temp.pdf";
    /**
     * uploadSignedPdf sends this as the multipart file name, whatever the local PDF is called.
     */
    public static final String ONLINE_REPORT_TMP_PATH = "online_temp.pdf";
    /**
     * uploadSignedPdf sends the PDF under this multipart form field name.
     */
    public static final String FORM_DATA_PDF_REPORT_NAME = "signed_report[report]";

    /**
     * Fetches the server's checklist summary and deletes every local Checklist whose id is missing
     * from it. The callback runs once, with null on success or the VolleyError on failure.
     * Example: the server lists ids 3 and 7 and the local ids are 3, 5 and 7; the query becomes
     * NOT id==3 AND NOT id==7, so only 5 is deleted. An empty array leaves the query with no
     * conditions, and every local checklist is deleted.
     */
    public static void syncSummaryCheckList(@NonNull final OnTaskDone onTaskDone) {
        Log.d("Sync", "==> Started syncing CheckList summary");
        // The platform/version/sync-id query is joined with "&", which assumes the summary URL
        // already carries a query string.
        String url = AppConstants.getApiChecklistSummary() + "&" + AppConstants.getUrlQueryForPlatformAndVersionAndSyncId();
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        ASJsonArrayRequest request = new ASJsonArrayRequest(url, response -> {
                // The parse and delete run on a new thread so the Realm work stays off the
                // response thread. Realm instances are bound to the thread that opens them, so the
                // instance must be opened inside this thread.
                new Thread(() -> {
                    Realm realm = Realm.getDefaultInstance();
                    // The list only drops duplicate ids before the query is built. A duplicate
                    // would only add a repeated condition to the query.
                    List<Integer> map = new ArrayList<>();
                    for (int i = 0, size = response.length(); i < size; ++i) {
                        // A malformed entry is logged and skipped without stopping the loop. Its
                        // id is then absent from the keep list, so a local checklist with that id
                        // is deleted too.
                        try {
                            int id = response.getJSONObject(i).getInt("id");
                            if (!map.contains(id)) {
                                map.add(id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.executeTransaction(realm1 -> {
                        RealmQuery<Checklist> query = realm1.where(Checklist.class);
                        // Each not().equalTo is ANDed onto the query, so the result holds only
                        // rows that match none of the server ids.
                        for (int id : map) {
                            query = query.not().equalTo("id", id);
                        }
                        RealmResults<Checklist> results = query.findAll();
                        results.deleteAllFromRealm();
                    });

                    realm.close();
                    Log.d("Sync", "Finished syncing CheckList Summaries");

                    // The callback is posted to the main looper, so the caller can touch UI from
                    // it. The Realm instance is already closed by this point.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        onTaskDone.onTaskDone(null);
                    });

                }).start();
        }, error -> {
            Log.d("JSON", String.valueOf(error.getMessage()));
            // On the error path no local rows are touched. The callback runs directly from the
            // Volley error listener.
            onTaskDone.onTaskDone(error);
        });
        // The shared timeout settings must be applied before the request is queued, because Volley
        // starts sending once it is added.
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Works like syncSummaryCheckList, but keys on ContactDetail uuid strings: local contacts
     * whose uuid the server summary omits are deleted. Unlike the checklist and site summaries,
     * the URL gets no platform/version/sync-id query. An empty response deletes every local
     * contact detail.
     */
    public static void syncSummaryContactDetail(Context context, @NonNull OnTaskDone onTaskDone) {
        Log.d("Sync", "==> Started syncing ContactDetail summary");
        String url = AppConstants.getApiContactDetailSummary();
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        ASJsonArrayRequest request = new ASJsonArrayRequest(url, response -> {
            new Thread(() -> {
                Realm realm = Realm.getDefaultInstance();
                String lastSyncDate = ManagerSharedPreferences.getLastSyncDate();
                // Duplicate uuids are dropped here, so each one adds a single condition to the
                // delete query.
                List<String> map = new ArrayList<>();
                for (int i = 0, size = response.length(); i < size; ++i) {
                    try {
                        String uuid = response.getJSONObject(i).getString("uuid");
                        if (!map.contains(uuid)) {
                            map.add(uuid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // executeTransaction commits the delete, or rolls it back if the block throws.
                realm.executeTransaction(realm1 -> {
                    RealmQuery<ContactDetail> query = realm1.where(ContactDetail.class);
                    for (String uuid : map) {
                        query = query.not().equalTo("uuid", uuid);
                    }
                    RealmResults<ContactDetail> results = query.findAll();
                    results.deleteAllFromRealm();
                });

                realm.close();
                Log.d("Sync", "Finished syncing Contact Detail Summaries");

                new Handler(Looper.getMainLooper()).post(() -> {
                    onTaskDone.onTaskDone(null);
                });
            }).start();
        }, error -> {
            Log.d("JSON", String.valueOf(error.getMessage()));

            onTaskDone.onTaskDone(error);
        });
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Fetches the site summary and, on a background thread, rebuilds the local sites in one
     * transaction. It deletes sites whose siteId the server no longer lists, then relinks each
     * remaining site to its contact details. progressDialog receives "Updating local DB for
     * Projects, i/n" for each entry. A JSONException during relinking reports the error and closes
     * Realm without committing. Success reports null on the main thread.
     */
    public static void syncSummarySite(Context context, ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Log.d("Sync", "==> Started syncing Site summary");
        String url = AppConstants.getApiSiteSummary() + "&" + AppConstants.getUrlQueryForPlatformAndVersionAndSyncId();
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        ASJsonArrayRequest request = new ASJsonArrayRequest(url, response -> {
                    new Thread(() -> {
                        Log.d("Sync", "==> Got response from Site summary");
                        // One main-looper Handler serves both the progress updates and the final
                        // callback.
                        Handler handler = new Handler(Looper.getMainLooper());
                        Realm realm = Realm.getDefaultInstance();
                        String lastSyncDate = ManagerSharedPreferences.getLastSyncDate();
                        // One manual transaction spans the delete and every relink, so they are
                        // committed together at the end. The error path returns before
                        // commitTransaction is reached.
                        realm.beginTransaction();

                        // Entries whose site_id cannot be read are skipped, so a local site with
                        // that id is deleted below.
                        List<Integer> siteIdList = new ArrayList<>();
                        for (int i = 0, size = response.length(); i < size; ++i) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                siteIdList.add(object.getInt("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        RealmQuery<Site> siteRealmQuery1 = realm.where(Site.class);
                        for (int siteId : siteIdList) {
                            siteRealmQuery1 = siteRealmQuery1.not().equalTo("siteId", siteId);
                        }
                        RealmResults<Site> results1 = siteRealmQuery1.findAll();
                        results1.deleteAllFromRealm();

                        // Lookup maps are built once, so each summary entry finds its site and
                        // contacts without a Realm query per entry. Sites are indexed by getId()
                        // and looked up by the entry's site_id.
                        HashMap<Integer, Site> siteHashMap = new HashMap<>();
                        RealmResults<Site> siteList = realm.where(Site.class).findAll();
                        for (Site site : siteList) {
                            siteHashMap.put(site.getId(), site);
                        }

                        HashMap<String, ContactDetail> contactDetailHashMap = new HashMap<>();
                        RealmResults<ContactDetail> realmContactDetailList = realm.where(ContactDetail.class).findAll();
                        for (ContactDetail contactDetail : realmContactDetailList) {
                            contactDetailHashMap.put(contactDetail.getUuid(), contactDetail);
                        }

                        // count is final so the progress lambdas can capture it. Example: with 10
                        // entries, the third iteration posts "3/10".
                        final int count = response.length();
                        for (int i = 0; i < count; ++i) {
                            final int finalI = i;
                            // Progress posts are queued on the main looper while this thread keeps
                            // working, so the dialog can lag behind the loop.
                            handler.post(() -> {
                                progressDialog.setMessage("Updating local DB for Projects, " + (finalI + 1) + "/" + count);
                            });
                            List<String> contactDetailUuids = new ArrayList<>();
                            try {
                                JSONObject object = response.getJSONObject(i);
                                Site site = siteHashMap.get(object.getInt("site_id"));
                                // An entry without contact_details, or with a null value there,
                                // leaves that site's contact links unchanged.
                                if (object.has("contact_details") && !object.isNull("contact_details")) {
                                    JSONArray contactDetailsJson = object.getJSONArray("contact_details");
                                    for (int j = 0, size1 = contactDetailsJson.length(); j < size1; ++j) {
                                        contactDetailUuids.add(contactDetailsJson.getJSONObject(j).getString("contact_detail_uuid"));
                                    }
                                    // The contact uuids are collected first; an entry whose site
                                    // is not stored locally is skipped.
                                    if (site == null)
                                        continue;
                                    // A fresh RealmList drops every old link. Only uuids found
                                    // locally are added back; unknown uuids are skipped without
                                    // notice.
                                    site.setContactDetails(new RealmList<>());
                                    for (String uuid : contactDetailUuids) {
                                        final ContactDetail realmContactDetail = contactDetailHashMap.get(uuid);
                                        if (realmContactDetail != null) {
                                            // addSite writes the reverse link on the contact, so
                                            // both sides of the relation point at each other.
                                            realmContactDetail.addSite(site, realm);
                                            site.getContactDetails().add(realmContactDetail);
                                        }
                                    }
                                    realm.copyToRealmOrUpdate(site);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(() -> {
                                    onTaskDone.onTaskDone(e);
                                });
                                realm.close();
                                return;
                            }
                        }

                        realm.commitTransaction();
                        realm.close();
                        Log.d("Sync", "Finished syncing Site Summaries");
                        handler.post(() -> {
                            onTaskDone.onTaskDone(null);
                        });
                    }).start();
                }, error -> {
            // The error is logged in readable form and passed unchanged to the callback; local
            // data is untouched.
            Log.i("Error", BasePicture.translateRequestErrorToHuman(error));
            error.printStackTrace();

            onTaskDone.onTaskDone(error);
        }
        );
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Loads the user's settings with the stored token on an IO thread and handles the result on
     * the main thread. Settings are saved through User.saveUserSettings before the callback
     * reports null. When accountSettings is absent, soft-delete and check-in-at-work are both
     * saved as false. Any failure is wrapped in an Exception and nothing is saved.
     */
    public static void getUserSetting(final OnTaskDone onTaskDone) {
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client client = serviceGenerator.createService(Client.class);

        client.loadUserSettingsRx(ManagerSharedPreferences.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settingsResponse -> {
                    boolean isSoftDelete = false;
                    boolean isCheckinAtWork = false;
                    if(settingsResponse.getAccountSettings() != null) {
                        isSoftDelete = settingsResponse.getAccountSettings().getSoftDelete();
                        isCheckinAtWork = settingsResponse.getAccountSettings().getCheckinAtWork();
                        Timber.i("--- onLoginSuccess settingsResponse    isSoftDelete: " + settingsResponse.getAccountSettings().getSoftDelete());
                        Timber.i("--- onLoginSuccess settingsResponse isCheckinAtWork: " + settingsResponse.getAccountSettings().getCheckinAtWork());
                    }

                    Timber.e("--- onLoginSuccess settingsResponse    isSoftDelete: " + isSoftDelete);
                    Timber.e("--- onLoginSuccess settingsResponse isCheckinAtWork: " + isCheckinAtWork);

                    User.saveUserSettings(settingsResponse.getUserId(), settingsResponse.getUserName(),
                            settingsResponse.getUserLang(), isSoftDelete, isCheckinAtWork);
                    onTaskDone.onTaskDone(null);
                }, throwable -> onTaskDone.onTaskDone(new Exception(throwable)));
    }

    /**
     * Downloads the image of each not-uploaded checklist picture that has no local file: every
     * such picture, or only those in the given site's visits. progressDialog counts down as
     * pictures arrive. A failed download is dropped by onExceptionResumeNext, so the rest still
     * run. onComplete then reports null.
     */
    public static void downloadNotSavedClonedChecklistPictures(@Nullable Integer siteId, Context context, ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm realm = Realm.getDefaultInstance();
        List<ChecklistPicture> checklistPictures;

        if (siteId == null) {
            // not().equalTo("uploaded", true) matches any value other than true, not just false.
            checklistPictures = realm.where(ChecklistPicture.class).not().equalTo("uploaded", true).findAll();
        } else {
            List<Visit> visits = realm.where(Visit.class).equalTo("siteId", siteId).findAll();
            // The two flatMaps turn visits into checklist items and then into pictures. The result
            // is a plain Kotlin list, not live Realm results, and the next line filters it in
            // memory.
            checklistPictures = CollectionsKt.<ChecklistItem, ChecklistPicture>flatMap(
                    CollectionsKt.flatMap(
                            visits,
                            Visit::getChecklistItems
                    ),
                    ChecklistItem::getChecklistPictures);
            checklistPictures = CollectionsKt.filter(checklistPictures, ciPic -> !ciPic.isUploaded());
        }
        final List<ChecklistPicture> finalCiPictures = checklistPictures;
        final List<ChecklistPicture> filteredPictures = new ArrayList<>();

        // BasePicture.getFile returns null when the picture has no file on disk. Only those
        // pictures are kept for download.
        for (ChecklistPicture finalCiPic : finalCiPictures) {
            File file = BasePicture.getFile(finalCiPic);
            if (file == null) {
                filteredPictures.add(finalCiPic);
            }
        }
        // If nothing is missing, the method reports null at once and closes Realm, and no request
        // is made.
        if (CommonExtensionsKt.isNullOrEmpty(filteredPictures)) {
            onTaskDone.onTaskDone(null);
            realm.close();
            return;
        }
        // A one-element array holds the counter because the anonymous Observer can only capture
        // effectively final locals.
        final long[] itemsSizeToUpload = {filteredPictures.size()};
        updateProgressDialog(context, progressDialog, "Downloading cloned (not downloaded) Remark Images, ", itemsSizeToUpload[0]);

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        // Each picture is zipped with its own download, so the body reaches onNext paired with the
        // picture it belongs to. flatMap runs the downloads at the same time, so they can finish
        // in any order.
        Observable.fromIterable(filteredPictures)
                // filter by url - if photo not uploaded it's will be null and crash
                .filter(ciPic -> !TextUtils.isEmpty(ciPic.getUrl()))
                .flatMap(ciPic -> Observable.zip(Observable.just(ciPic),
                        apiService.downloadChecklistPictureRx(ciPic.getUrl())
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                        (ci, responseBody) -> new ZippedCiPicAndResponseBody(responseBody, ci)))
                .subscribe(new Observer<ZippedCiPicAndResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZippedCiPicAndResponseBody zipped) {
                        // The boolean from saveChecklistPicture is not checked, so the counter
                        // drops even when the file could not be written.
                        saveChecklistPicture(zipped);
                        itemsSizeToUpload[0]--;
                        updateProgressDialog(context, progressDialog, "Downloading cloned (not downloaded) Remark Images, ", itemsSizeToUpload[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onExceptionResumeNext catches Exceptions but not Errors, so this path
                        // runs only for an Error or a failure outside the per-picture downloads.
                        Timber.e(e);
                        realm.close();
                        onTaskDone.onTaskDone(new Exception(e));
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realm.close();
                    }
                });
    }

    /**
     * Uploads each checklist picture that is not uploaded or has no url. Pictures without a local
     * file are logged and skipped. The uploads run at the same time, and each reply that carries a
     * picture marks the stored row uploaded, stamps updatedAt and may delete the local files
     * through removeImageAfterUpload. A failed upload is dropped, so that picture keeps its
     * pending state for a later run.
     */
    public static void uploadNewChecklistPictureNew(@Nullable Integer siteId, Context context, ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm realm = Realm.getDefaultInstance();
        List<ChecklistPicture> checklistPictures;

        if (siteId == null) {
            // The group ORs the two conditions: a picture qualifies when uploaded is false, or
            // when url is null even if it is marked uploaded.
            checklistPictures = realm.where(ChecklistPicture.class)
                    .beginGroup()
                    .equalTo("uploaded", false)
                    .or().isNull("url")
                    .endGroup()
                    .findAll();
        } else {
            List<Visit> visits = realm.where(Visit.class).equalTo("siteId", siteId).findAll();
            checklistPictures = CollectionsKt.<ChecklistItem, ChecklistPicture>flatMap(
                    CollectionsKt.flatMap(
                            visits,
                            Visit::getChecklistItems
                    ),
                    ChecklistItem::getChecklistPictures);
            // For one site the same two conditions are applied in memory to the pictures of that
            // site's visits.
            checklistPictures = CollectionsKt.filter(checklistPictures, ciPic -> !ciPic.isUploaded() || ciPic.getUrl() == null);
        }
        if (CommonExtensionsKt.isNullOrEmpty(checklistPictures)) {
            onTaskDone.onTaskDone(null);
            realm.close();
            return;
        }
        // The count includes pictures that will be skipped for having no local file, so the
        // progress text can stop above zero.
        final long[] itemsSizeToUpload = {checklistPictures.size()};
        updateProgressDialog(context, progressDialog, "Uploading Remark Images, ", itemsSizeToUpload[0]);

        List<ChecklistPicture> finalCiPictures = checklistPictures;
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        List<ChecklistPictureBeforeUploadingModel> pictureInFileSystemList = new ArrayList<>();
        for (ChecklistPicture item : finalCiPictures) {
            // Every multipart field is built as a separate text/plain RequestBody. The token is
            // created again for each picture, but the value is the same each time.
            RequestBody androidTokenRequest = RequestBody.create(MediaType.parse("text/plain"), ManagerSharedPreferences.getToken());
            // A picture with no checklist item sends an empty uuid, and its file name is also
            // built from that empty string.
            String checklistItemUuidString = item.getChecklistItem() != null ? item.getChecklistItem().getUuid() : "";
            RequestBody checklistItemUuid = RequestBody.create(MediaType.parse("text/plain"), checklistItemUuidString);
            RequestBody checklistPictureUuid = RequestBody.create(MediaType.parse("text/plain"), item.getUuid());
            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), item.getComment() != null ? item.getComment() : "");
            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();
            // createdAt is written in the server's date format and sent as plain text.
            RequestBody createdAt = RequestBody.create(MediaType.parse("text/plain"), dateFormat.format(item.getCreatedAt()));
            RequestBody isCopied = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(item.isCopied()));
            String fileName = FileUtils.createImageFilename(checklistItemUuidString);
            File file = BasePicture.getFile(item);


            if (file != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                // The image part uses the form field name from
                // ChecklistPictureBeforeUploadingModelKt. The file name comes from the checklist
                // item uuid.
                MultipartBody.Part image = MultipartBody.Part.createFormData(ChecklistPictureBeforeUploadingModelKt.getFORM_DATA_CHECKLIST_PICTURE_IMAGE_NAME(), fileName, imageFile);
                pictureInFileSystemList.add(
                        new ChecklistPictureBeforeUploadingModel(
                                androidTokenRequest,
                                checklistItemUuid,
                                checklistPictureUuid,
                                isCopied,
                                image,
                                createdAt,
                                comment));
            } else {
                Timber.i("checklist pic is not downloaded " + item.getUuid());
            }
        }
        // The request models are built before the stream starts, so only pictures with a file on
        // disk are uploaded.
        Observable.fromIterable(pictureInFileSystemList)
                .flatMap(picture -> apiService.uploadChecklistPicture(picture.getToken(),
                        picture.getChecklistItemUuid(),
                        picture.getUuid(),
                        picture.getCreatedAt(),
                        picture.getComment(),
                        picture.getCopied(),
                        picture.getImage()
                )
                        .toObservable()
                        .onExceptionResumeNext(Observable.empty())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ChecklistPictureUploadedResponse>() {
                    @Override
                    public void onNext(ChecklistPictureUploadedResponse uploadedResponse) {
                        // A reply without a checklist picture is ignored and does not lower the
                        // counter.
                        if (uploadedResponse.getChecklistPicture() != null) {
                            String uuid = uploadedResponse.getChecklistPicture().getUuid();
                            ChecklistPicture pictureObject = realm.where(ChecklistPicture.class)
                                    .equalTo("uuid", uuid).findFirst();
                            if (pictureObject != null) {
                                // The row is looked up again by the uuid the server returned, so a
                                // reply for a picture deleted locally in the meantime changes
                                // nothing.
                                realm.beginTransaction();
                                pictureObject.setUpdatedAt(new Date());
                                pictureObject.setUploaded(true);
                                realm.commitTransaction();
                                // Local files are deleted only after the uploaded flag is
                                // committed, so a crash in between leaves the files on disk.
                                removeImageAfterUpload(pictureObject);
                            }
                            itemsSizeToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Remark Images, ", itemsSizeToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        Timber.d("fatal -> onError: " + e.getMessage());
                        onTaskDone.onTaskDone(new Exception(e));
                        realm.close();
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realm.close();
                    }
                });
    }

    /**
     * Deletes the local image and thumbnail of an uploaded checklist picture. Any other picture
     * type is left alone. A picture whose uuid appears in a site's always-editable or latest visit
     * keeps its files. The return values of delete are not checked.
     */
    public static void removeImageAfterUpload(BasePictureInterface pictureInterface) {
        if (pictureInterface instanceof ChecklistPicture) {
            // This scans every site on each call, so the cost grows with the number of sites and
            // pictures.
            List<String> imageUuidFromLastVisits = getAllCiPicturesUuidFromAllLastVisits();
            if (imageUuidFromLastVisits.contains(pictureInterface.getUuid())) {
                Timber.i("Image contains in last visits, do not remove it");
                return;
            }
            File imageFile = pictureInterface.getFile();
            if (imageFile != null) {
                Timber.i("file to delete " + imageFile.getAbsolutePath());
                imageFile.delete();
            }

            File thumbnailFile = pictureInterface.getThumbnailFile();
            if (thumbnailFile != null) {
                thumbnailFile.delete();
            }
        }
    }

    /**
     * Returns the uuid of every checklist picture in each site's always-editable visit and in its
     * lastVisit. A visit that is both is counted twice, so uuids can repeat. Realm is closed only
     * after the uuids are copied into plain strings, so the returned list stays readable.
     */
    public static List<String> getAllCiPicturesUuidFromAllLastVisits() {
        Realm realm = Realm.getDefaultInstance();
        List<Site> sites = realm.where(Site.class).findAll();
        List<Visit> lastVisits = new ArrayList<>();
        for (Site site : sites) {
            Visit alwaysEditableVisit = site.getAlwaysEditableVisit();
            if (alwaysEditableVisit != null) {
                lastVisits.add(alwaysEditableVisit);
            }
            Visit lastVisit = site.lastVisit();
            if (lastVisit != null) {
                lastVisits.add(lastVisit);
            }
        }
        List<ChecklistPicture> ciPictures = CollectionsKt.<ChecklistItem, ChecklistPicture>flatMap(
                CollectionsKt.flatMap(
                        lastVisits,
                        Visit::getChecklistItems
                ),
                ChecklistItem::getChecklistPictures);
        List<String> uuidList = CollectionsKt.map(ciPictures, ChecklistPicture::getUuid);
        realm.close();
        return uuidList;
    }

    /**
     * Gathers the same visits as getAllCiPicturesUuidFromAllLastVisits. copyFromRealm detaches
     * them, so the returned objects stay readable after Realm is closed. Changes made to them are
     * not saved back.
     */
    public static List<Visit> getAllLastVisits() {
        Realm realm = Realm.getDefaultInstance();
        List<Site> sites = realm.where(Site.class).findAll();
        List<Visit> lastVisits = new ArrayList<>();
        for (Site site : sites) {
            Visit alwaysEditableVisit = site.getAlwaysEditableVisit();
            if (alwaysEditableVisit != null) {
                lastVisits.add(alwaysEditableVisit);
            }
            Visit lastVisit = site.lastVisit();
            if (lastVisit != null) {
                lastVisits.add(lastVisit);
            }
        }
        List<Visit> uuidList = realm.copyFromRealm(lastVisits);
        realm.close();
        return uuidList;
    }

    /**
     * Uploads pending contact details one at a time with Volley. Each call sends the first pending
     * contact, marks it uploaded, closes Realm and calls itself again, until a pass finds none and
     * reports null. Example: three pending contacts show "3 left", "2 left" and "1 left", and a
     * fourth pass finishes. Any error ends the chain, and the callback receives the VolleyError.
     */
    @Deprecated
    public static void uploadNewContactDetail(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm realm = Realm.getDefaultInstance();
        Object[] contactDetails = new Object[0];
        if (siteId == null) {
            // toArray copies the results into a plain array, so indexing below does not depend on
            // live results.
            contactDetails = realm.where(ContactDetail.class).not().equalTo("uploaded", true).findAll().toArray();
        } else {
            Site site = realm.where(Site.class).equalTo("siteId", siteId).findFirst();
            if (site != null) {
                contactDetails = site.getContactDetails().where().not().equalTo("uploaded", true).findAll().toArray();
            }
        }

        if (contactDetails.length == 0) {
            onTaskDone.onTaskDone(null);
            realm.close();
            return;
        }

        // Only element 0 is sent in this pass; the recursive call picks up the next one.
        final ContactDetail contactDetail = (ContactDetail) contactDetails[0];

        JSONObject jsonObject = new JSONObject();
        final Object[] finalContactDetails = contactDetails;
        new Handler(context.getMainLooper()).post(() -> progressDialog.setMessage("Uploading Contacts, " + finalContactDetails.length + " left"));
        try {
            jsonObject.put("contact_detail", contactDetail.toJSON());
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = AppConstants.getApiContactDetailUpload();
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        ASJsonObjectRequest request = new ASJsonObjectRequest(url, jsonObject, response -> {
            Log.d("Sync", response.toString());
            // The contact is marked uploaded and saved in one transaction before the next pass
            // starts. This keeps the next pass from choosing it again.
            realm.executeTransaction(realm1 -> {
                contactDetail.setUploaded(true);
                realm1.insertOrUpdate(contactDetail);
            });
            realm.close();
            // The recursive call opens its own Realm instance, so closing this one first does not
            // affect it.
            uploadNewContactDetail(siteId, context, progressDialog, onTaskDone);
        }, error -> {
            Log.d("Error Call", String.valueOf(error));
            realm.close();
            onTaskDone.onTaskDone(error);
        });
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Sends every pending contact detail at once, one JSON request per contact, through Retrofit
     * and RxJava. Each reply with a uuid marks the matching local contact uploaded and lowers the
     * count. Failed requests are dropped, and the method still reports null at completion. For one
     * site, the site's contacts are filtered in memory. A missing site leaves the list empty.
     */
    public static void uploadNewContactDetailNew(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        // Realm sits in a one-element array so the callbacks can put a fresh instance in place if
        // the original has been closed.
        Realm[] realmArray = {Realm.getDefaultInstance()};
        List<ContactDetail> contactDetails = new ArrayList<>();
        if (siteId == null) {
            contactDetails = realmArray[0].where(ContactDetail.class).not().equalTo("uploaded", true).findAll();
        } else {
            Site site = realmArray[0].where(Site.class).equalTo("siteId", siteId).findFirst();
            if (site != null) {
                for (ContactDetail contactDetail : site.getContactDetails()) {
                    if (!contactDetail.isUploaded()) {
                        contactDetails.add(contactDetail);
                    }
                }
            }
        }
        if (CommonExtensionsKt.isNullOrEmpty(contactDetails)) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }
        final long[] itemsToUpdate = {contactDetails.size()};
        updateProgressDialog(context, progressDialog, "Uploading Contacts, ", itemsToUpdate[0]);
        List<RequestBody> requestBodies = new ArrayList<>();
        // Contacts whose JSON fails to build are logged and left out. They stay pending, and the
        // progress count still includes them.
        for (ContactDetail c : contactDetails) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("contact_detail", c.toJSON());
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                requestBodies.add(body);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Observable.fromIterable(requestBodies)
                .flatMap(request -> apiService.uploadContactDetail_v6Rx(request)
                        .toObservable()
                        .onExceptionResumeNext(Observable.empty())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                )
                .subscribeWith(new DisposableObserver<ContactDetailUploadedResponse>() {
                    @Override
                    public void onNext(ContactDetailUploadedResponse response) {
                        // A reply without a contact or without a uuid cannot be matched, so it is
                        // ignored and does not lower the counter.
                        if (response.getContactDetail() != null && !TextUtils.isEmpty(response.getContactDetail().getUuid())) {
                            if (realmArray[0].isClosed()) {
                                realmArray[0] = Realm.getDefaultInstance();
                            }
                            ContactDetail cd = realmArray[0].where(ContactDetail.class)
                                    .equalTo("uuid", response.getContactDetail().getUuid())
                                    .findFirst();
                            if (cd != null) {
                                // executeTransaction wraps the single flag change so it commits at
                                // once.
                                realmArray[0].executeTransaction(r -> cd.setUploaded(true));
                            }
                            itemsToUpdate[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Contacts, ", itemsToUpdate[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onTaskDone.onTaskDone(new Exception(e));
                        realmArray[0].close();
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realmArray[0].close();
                    }
                });
    }

    /**
     * Uploads a whole site's notes in one PUT with Volley. When siteId is null, any pending note
     * picks the site. The call then calls itself with that site's id, which finds nothing left and
     * reports null. So a null start covers only the first such site. Every note of the site is
     * sent and marked uploaded, including notes already uploaded. Errors end the chain with the
     * VolleyError.
     */
    @Deprecated
    public static void uploadNewSiteNote(@Nullable Integer _siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = new Realm[]{Realm.getDefaultInstance()};
        RealmResults<SiteNote> siteNotes = null;
        if (_siteId == null) {
            SiteNote siteNote = realmArray[0].where(SiteNote.class).not().equalTo("uploaded", true).findFirst();
            if (siteNote == null) {
                onTaskDone.onTaskDone(null);
                realmArray[0].close();
                return;
            }
            // All of the site's notes are selected, not just the pending one that picked the site,
            // so they go out together as one batch.
            siteNotes = siteNote.getSite().getSiteNotesR().where().findAll();
        } else {
            Site site = realmArray[0].where(Site.class).equalTo("siteId", _siteId).findFirst();
            if (site != null) {
                // A site's notes are resent only when at least one of them is still pending.
                if (site.getSiteNotesR().where().not().equalTo("uploaded", true).count() > 0) {
                    siteNotes = site.getSiteNotesR().where().findAll();
                }
            }
        }

        if (siteNotes == null || siteNotes.size() == 0) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        final RealmResults<SiteNote> siteNotes1 = siteNotes;

        // The message counts every note in the batch being sent, not only the pending ones.
        new Handler(context.getMainLooper()).post(() -> progressDialog.setMessage("Uploading Internal Notes, " + siteNotes1.size() + " left"));

        // The target site is taken from the first note. Every note in the list belongs to that
        // site, because all of them came from its getSiteNotesR.
        Integer siteId = siteNotes.first().getSiteId();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0, size = siteNotes1.size(); i < size; ++i) {
            jsonArray.put(siteNotes1.get(i).toJSON());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
            jsonObject.put("site_notes", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Integer finalSiteId = siteId;
        String url = AppConstants.getApiSiteNoteUpload(finalSiteId);
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        // PUT replaces the site's note list on the server with the whole local set in one request.
        ASJsonObjectRequest request = new ASJsonObjectRequest(Request.Method.PUT, url, jsonObject, response -> {
            Log.d("Sync", response.toString());
            if (realmArray[0].isClosed()) {
                realmArray[0] = Realm.getDefaultInstance();
            }
            // All notes in the batch are marked uploaded in one transaction, so the next pass sees
            // no pending note for this site.
            realmArray[0].executeTransaction(realm1 -> {
                for (int i = 0, size = siteNotes1.size(); i < size; ++i) {
                    SiteNote siteNote = siteNotes1.get(i);
                    siteNote.setUploaded(true);
                    realm1.insertOrUpdate(siteNote);
                }
            });
            realmArray[0].close();
            uploadNewSiteNote(finalSiteId, context, progressDialog, onTaskDone);
        }, error -> {
            Log.d("Error Call", String.valueOf(error));
            realmArray[0].close();

            onTaskDone.onTaskDone(error);
        });
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Sends each pending site note in its own request, as a site_notes array holding that single
     * note. The uploads run at the same time. Each reply is paired with its note's uuid, which
     * marks that note uploaded. Failed requests are dropped. A null siteId gathers notes from
     * every site; otherwise only that site's notes are used.
     */
    public static void uploadNewSiteNoteNew(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = new Realm[]{Realm.getDefaultInstance()};
        List<SiteNote> siteNotes = new ArrayList<>();
        if (siteId == null) {
            List<Site> sites = realmArray[0].where(Site.class).findAll();
            for (Site site : sites) {
                siteNotes.addAll(site.getSiteNotesR());
            }
            // The filter runs in memory on the combined list, keeping only notes not yet uploaded.
            siteNotes = CollectionsKt.filter(siteNotes, siteNote -> !siteNote.isUploaded());
        } else {
            Site site = realmArray[0].where(Site.class).equalTo("siteId", siteId).findFirst();
            if (site != null) {
                if (site.getSiteNotesR().where().not().equalTo("uploaded", true).count() > 0) {
                    siteNotes = CollectionsKt.filter(site.getSiteNotesR().where().findAll(), siteNote -> !siteNote.isUploaded());
                }
            }
        }

        if (CommonExtensionsKt.isNullOrEmpty(siteNotes)) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }
        final long[] itemsToUpload = {siteNotes.size()};
        updateProgressDialog(context, progressDialog, "Uploading Internal Notes, ", itemsToUpload[0]);
        // Each Triple holds the note uuid (used to match the reply), the site id (used in the
        // path) and the JSON body.
        List<Triple<String, Integer, RequestBody>> requestBodies = new ArrayList<>();
        for (SiteNote siteNote : siteNotes) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
                jsonObject.put("site_notes", new JSONArray().put(siteNote.toJSON()));
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                requestBodies.add(new Triple<>(siteNote.getUuid(), siteNote.getSiteId(), body));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        // The array is written and then read at once inside the flatMap mapper, which runs once
        // per item in order. So every zip captures the uuid of its own note.
        String[] siteNoteUuid = {""};
        Observable.fromIterable(requestBodies)
                .flatMap(triple -> {
                            siteNoteUuid[0] = triple.getFirst();
                            // zip pairs a reply body with the uuid. A failed upload gives an empty
                            // stream, so zip emits nothing and that note stays pending.
                            return Observable.zip(
                                    apiService.uploadSiteNote_v6Rx(triple.getSecond(), triple.getThird())
                                            .toObservable()
                                            .onExceptionResumeNext(Observable.empty()),
                                    Observable.just(siteNoteUuid[0]),
                                    (responseBody, uuid) -> new Pair<>(responseBody, uuid));
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Pair<ResponseBody, String>>() {
                    @Override
                    public void onNext(Pair<ResponseBody, String> pair) {
                        // Any reply that reaches onNext marks the note uploaded; the body itself
                        // is not read.
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        SiteNote sn = realmArray[0].where(SiteNote.class)
                                .equalTo("uuid", pair.second)
                                .findFirst();
                        if (sn != null) {
                            realmArray[0].beginTransaction();
                            sn.setUploaded(true);
                            realmArray[0].commitTransaction();
                            // The counter drops only when the note is still found locally.
                            itemsToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Internal Notes, ", itemsToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        onTaskDone.onTaskDone(new Exception(e));
                        realmArray[0].close();
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realmArray[0].close();
                    }
                });
    }

    /**
     * Uploads site pictures one at a time with Volley. Each call decodes the first pending picture
     * into a Bitmap, sends it as JPEG at quality 50 with the token and site id, marks it uploaded
     * and calls itself again. A missing file, or no pending picture, ends the run with null.
     * Errors end it with the VolleyError. The Bitmap is recycled in both callbacks.
     */
    @Deprecated
    public static void uploadNewSitePicture(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = new Realm[]{Realm.getDefaultInstance()};
        Object[] sitePictures = new Object[0];
        if (siteId == null) {
            sitePictures = realmArray[0].where(SitePicture.class).not().equalTo("uploaded", true).findAll().toArray();
        } else {
            Site site = realmArray[0].where(Site.class).equalTo("siteId", siteId).findFirst();
            if (site != null) {
                sitePictures = site.getSitePictures().where().not().equalTo("uploaded", true).findAll().toArray();
            }
        }

        if (sitePictures.length == 0) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        final Object[] finalSitePictures = sitePictures;
        new Handler(context.getMainLooper()).post(() -> progressDialog.setMessage("Uploading Internal Images, " + finalSitePictures.length + " left"));

        final SitePicture sitePicture = (SitePicture) sitePictures[0];
        // The site id is read now, on this thread, because getParams runs later when Volley builds
        // the request body.
        final int currentSiteId = sitePicture.getSite().getId();

        // If the first picture's file is gone, the whole run ends with success and the remaining
        // pictures are not tried.
        if (!sitePicture.getFile().exists()) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        JSONObject jsonObject = sitePicture.toJSON();
        try {
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
            jsonObject.put("site_id", sitePicture.getSite().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConstants.getApiSitePicturesUpload(sitePicture.getSite().getId());

        // The Bitmap is decoded once and kept in memory until a callback recycles it, because
        // getByteData compresses it when the body is built.
        final Bitmap bitmap = sitePicture.getImage();

        Log.d("URL", url);

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, response -> {
            bitmap.recycle();

            Log.d("Sync", response.toString());
            if (realmArray[0].isClosed()) {
                realmArray[0] = Realm.getDefaultInstance();
            }
            realmArray[0].executeTransaction(realm1 -> {
                sitePicture.setUploaded(true);
                realm1.insertOrUpdate(sitePicture);
            });
            realmArray[0].close();
            uploadNewSitePicture(siteId, context, progressDialog, onTaskDone);
        }, error -> {
            bitmap.recycle();
            realmArray[0].close();

            Log.i("Error", BasePicture.translateRequestErrorToHuman(error));
            error.printStackTrace();

            onTaskDone.onTaskDone(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth_token", ManagerSharedPreferences.getToken());
                params.put("site_id", String.valueOf(currentSiteId));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The image is compressed again at JPEG quality 50 for each body that is built,
                // whatever the file on disk holds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);

                params.put("image", new DataPart("image.jpg", byteStream.toByteArray(), "image/jpg"));

                return params;
            }
        };
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        VolleyManager.addTimeoutToRequestQueue(multipartRequest);
        requestQueue.add(multipartRequest);
    }

    /**
     * Sends every pending site picture as a Retrofit multipart upload, all running at the same
     * time. Pictures with no site or no local file are skipped. Each reply is paired with the
     * picture's uuid, which marks the row uploaded and stamps updatedAt. removeImageAfterUpload
     * then runs, but it only deletes checklist picture files, so site picture files stay on disk.
     * Failed uploads are dropped, and completion reports null.
     */
    public static void uploadNewSitePictureNew(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = new Realm[]{Realm.getDefaultInstance()};
        List<SitePicture> sitePictures = new ArrayList<>();
        if (siteId == null) {
            sitePictures = realmArray[0].where(SitePicture.class).not().equalTo("uploaded", true).findAll();
        } else {
            Site site = realmArray[0].where(Site.class).equalTo("siteId", siteId).findFirst();
            if (site != null) {
                sitePictures = site.getSitePictures().where().not().equalTo("uploaded", true).findAll();
            }
        }
        if (CommonExtensionsKt.isNullOrEmpty(sitePictures)) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }
        final long[] itemsSizeToUpload = {sitePictures.size()};
        updateProgressDialog(context, progressDialog, "Uploading Internal Images, ", itemsSizeToUpload[0]);

        List<SitePictureBeforeUploadingModel> continuedSitePictureList = new ArrayList<>();
        for (SitePicture item : sitePictures) {
            RequestBody androidTokenRequest = RequestBody.create(MediaType.parse("text/plain"), ManagerSharedPreferences.getToken());
            // The token body above is built before this check, so a skipped picture still costs
            // one unused RequestBody.
            if (item == null || item.getSite() == null) {
                continue;
            }
            // The multipart file name comes from the site uuid. The server learns which picture it
            // is only from the paired local uuid used below.
            String fileName = FileUtils.createImageFilename(item.getSite().getUuid());
            File file = BasePicture.getFile(item);

            if (file != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part sitePictureImage = MultipartBody.Part.createFormData("image", fileName, imageFile);

                continuedSitePictureList.add(
                        new SitePictureBeforeUploadingModel(
                                androidTokenRequest,
                                sitePictureImage,
                                item.getSite().getId(),
                                item.getUuid()));
            }
        }

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        // Same one-element-array capture as in the site notes upload: the uuid is copied into
        // Observable.just at the moment each item is mapped.
        String[] siteIdString = {""};
        Observable.fromIterable(continuedSitePictureList)
                .flatMap(sitePicture -> {
                            siteIdString[0] = sitePicture.getUuid();
                            return Observable.zip(
                                    apiService.uploadSitePicture(sitePicture.getSiteId(),
                                            sitePicture.getToken(),
                                            sitePicture.getImage())
                                            .toObservable()
                                            .onExceptionResumeNext(Observable.empty()),
                                    Observable.just(siteIdString[0]),
                                    (sitePictureUploadedResponse, uuid) -> new Pair<>(sitePictureUploadedResponse, uuid));
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Pair<SitePictureUploadedResponse, String>>() {
                    @Override
                    public void onNext(Pair<SitePictureUploadedResponse, String> pair) {
                        String uuid = pair.second;
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        SitePicture pictureObject = realmArray[0].where(SitePicture.class)
                                .equalTo("uuid", uuid).findFirst();
                        if (pictureObject != null) {
                            realmArray[0].beginTransaction();
                            pictureObject.setUpdatedAt(new Date());
                            pictureObject.setUploaded(true);
                            realmArray[0].commitTransaction();
                            removeImageAfterUpload(pictureObject);

                            itemsSizeToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Internal Images, ", itemsSizeToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onTaskDone.onTaskDone(new Exception(e));
                        realmArray[0].close();
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realmArray[0].close();
                    }
                });
    }

    /**
     * Uploads visits one at a time, either observations (alwaysEditable) or reports, depending on
     * isObservationVisit. A successful reply marks the visit, its checklist items and their notes
     * uploaded in one transaction, then the method calls itself for the next one. A non-2xx reply
     * ends the run with "Response fail". A transport failure ends it with the wrapped Throwable.
     * When nothing is left, it reports null.
     */
    @Deprecated
    public static void uploadNewVisitNew(@Nullable Integer siteId, boolean isObservationVisit, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        Object[] visits;
        String title;
        if (isObservationVisit) {
            if (siteId == null) {
                visits = realmArray[0].where(Visit.class)
                        .equalTo("alwaysEditable", true)
                        .not().equalTo("uploaded", true)
                        .findAll()
                        .toArray();
            } else {
                visits = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                        .equalTo("alwaysEditable", true)
                        .not().equalTo("uploaded", true)
                        .findAll()
                        .toArray();
            }
            // The title only sets the progress text, for example "Uploading Observations, 4 left".
            title = "Uploading Observations, ";
        } else {
            if (siteId == null) {
                visits = realmArray[0].where(Visit.class)
                        .not().equalTo("alwaysEditable", true)
                        .not().equalTo("uploaded", true)
                        .findAll()
                        .toArray();
            } else {
                visits = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                        .not().equalTo("alwaysEditable", true)
                        .not().equalTo("uploaded", true)
                        .findAll()
                        .toArray();
            }
            title = "Uploading Reports, ";
        }
        if (visits.length == 0) {
            Timber.e("visits length == 0");
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        String finalTitle = title;
        final Object[] finalVisits = visits;

        new Handler(context.getMainLooper()).post(() -> {
            if (progressDialog != null) {
                progressDialog.setMessage(finalTitle + finalVisits.length + " left");
            }
        });

        final Visit visit = (Visit) visits[0];
        final String currentVisitUuid = visit.getUuid();
        Timber.i("Upload new visit: " + currentVisitUuid);
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The visit JSON still includes its checklist items here, so the whole visit tree goes
            // in one body.
            jsonObject.put("visit", visit.toJSON());
            jsonObject.put("site_id", visit.getSiteId());
            jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // A Retrofit Call sends nothing until it is enqueued, so building the report call and then
        // replacing it for observations costs no request.
        Call<ResponseBody> call = apiService.uploadVisit(visit.getSiteId(), jsonBody);
        if (isObservationVisit) {
            call = apiService.uploadObservation(visit.getSiteId(), visit.getVisitId(), jsonBody);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Timber.i("response successful");
                if (response.isSuccessful()) {
                    try {
                        // Reading the body as a string is only for logging. It uses up the body,
                        // and nothing else reads it.
                        Timber.i(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (realmArray[0].isClosed()) {
                        realmArray[0] = Realm.getDefaultInstance();
                    }
                    // The visit, its items and their notes are marked in one transaction. Without
                    // it, the next pass would pick the same visit first again.
                    realmArray[0].executeTransaction(realm1 -> {
                        visit.setUploaded(true);
                        realm1.insertOrUpdate(visit);
                        for (ChecklistItem ci : visit.getChecklistItems()) {
                            ci.setUploaded(true);
                            realm1.insertOrUpdate(ci);
                            for (ChecklistNote cn : ci.getChecklistNotes()) {
                                cn.setUploaded(true);
                                realm1.insertOrUpdate(cn);
                            }
                        }
                    });
                    realmArray[0].close();
                    Timber.i("Upload new visit again: " + siteId);
                    uploadNewVisitNew(siteId, isObservationVisit, context, progressDialog, onTaskDone);
                } else {
                    realmArray[0].close();
                    onTaskDone.onTaskDone(new Exception("Response fail"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t);
                realmArray[0].close();
                onTaskDone.onTaskDone(new Exception(t));
            }
        });
    }

    /**
     * Fetches server ids for observation checklist items that never got one. These are items in
     * alwaysEditable visits with idFromServer 0 that are not uploaded. Each uuid is sent to
     * convertUuidToId, and a non-String id in the reply becomes the item's idFromServer. Per-item
     * failures are dropped, and completion reports null.
     */
    public static void migrateOldObservationsForAllSites(Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        RealmResults<Visit> observationVisitList = realmArray[0].where(Visit.class)
                .equalTo("alwaysEditable", true)
                .findAll();
        if (CommonExtensionsKt.isNullOrEmpty(observationVisitList)) {
            realmArray[0].close();
            onTaskDone.onTaskDone(null);
            return;
        }
        List<ChecklistItem> checklistItemList = CollectionsKt.flatMap(observationVisitList, Visit::getChecklistItems);
        // Only items that have no server id and are not uploaded need converting; the rest already
        // have an id or were sent.
        checklistItemList = CollectionsKt.filter(checklistItemList, ci -> ci.getIdFromServer() == 0 && !ci.isUploaded());
        if (CommonExtensionsKt.isNullOrEmpty(checklistItemList)) {
            realmArray[0].close();
            onTaskDone.onTaskDone(null);
            return;
        }

        final long[] itemsToUpload = {checklistItemList.size()};
        updateProgressDialog(context, progressDialog, "Migration observations, ", itemsToUpload[0]);

        final List<ChecklistItem> finalCiList = checklistItemList;
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client client = serviceGenerator.createService(Client.class);

        // Each uuid is zipped with its own reply, so onNext knows which local item the id belongs
        // to even though replies arrive in any order.
        Observable.fromIterable(finalCiList)
                .flatMap(ci -> Observable.zip(Observable.just(ci.getUuid()),
                        client.convertUuidToId(ci.getUuid())
                                .toObservable()
                                .onErrorResumeNext(Observable.empty())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                        (uuid, response) -> new Pair<>(uuid, response)))
                .subscribeWith(new DisposableObserver<Pair<String, UuidToIdResponse>>() {
                    @Override
                    public void onNext(Pair<String, UuidToIdResponse> pair) {
                        if (pair.second != null) {
                            // A String id is left alone. Any other value is cast to int and
                            // stored.
                            if (!(pair.second.getId() instanceof String)) {
                                if (realmArray[0].isClosed()) {
                                    realmArray[0] = Realm.getDefaultInstance();
                                }
                                ChecklistItem item = realmArray[0].where(ChecklistItem.class)
                                        .equalTo("uuid", pair.first)
                                        .findFirst();
                                if (item != null) {
                                    int idFromServer = (int) pair.second.getId();
                                    realmArray[0].beginTransaction();
                                    item.setIdFromServer(idFromServer);
                                    realmArray[0].copyToRealmOrUpdate(item);
                                    realmArray[0].commitTransaction();
                                }
                            }
                        }
                        // The counter drops for every reply, including ones that store no id.
                        itemsToUpload[0]--;
                        updateProgressDialog(context, progressDialog, "Migration observations, ", itemsToUpload[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                    }

                    @Override
                    public void onComplete() {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(null);
                    }
                });
    }

    /**
     * Creates or updates every pending report visit (not alwaysEditable, not uploaded) in
     * parallel, without their checklist items. Each reply stores the server visitId on the local
     * visit found by uuid and marks it uploaded. Failed requests are dropped. With no pending
     * visits the progress shows "0 left", the empty stream completes, and null is reported.
     */
    public static void uploadNewVisitv6(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        List<Visit> visitList;
        if (siteId == null) {
            visitList = realmArray[0].where(Visit.class)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        } else {
            visitList = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        }
        final long[] visitItemsToUpload = {visitList.size()};
        updateProgressDialog(context, progressDialog, "Uploading Reports, ", visitItemsToUpload[0]);

        List<Triple<Long, RequestBody, Long>> requestData = new ArrayList<>();
        for (Visit v : visitList) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject visitJson = v.toJSON();
                // Checklist items are taken out of the body because uploadNewVisitChecklistv6
                // sends them separately.
                visitJson.remove("checklist_items");
                jsonObject.put("visit", visitJson);
                jsonObject.put("site_id", v.getSiteId());
                jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
            } catch (JSONException e) {
                Timber.e(e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // The third value chooses the call. A visit uploaded before and then edited carries
            // its server visitId and is updated. Otherwise 0 is stored and the visit is created.
            requestData.add(new Triple<>((long) v.getSiteId(), body, v.isUploadedEarlierAndEdited() ? v.getVisitId() : 0L));
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Observable.fromIterable(requestData)
                .flatMap(triple -> (triple.getThird() != 0
                                ? apiService.updateNewVisit_v6Rx(triple.getFirst(), triple.getThird(), triple.getSecond())
                                : apiService.createNewVisit_v6Rx(triple.getFirst(), triple.getSecond())
                        )
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CreateNewVisitResponse>() {
                    @Override
                    public void onNext(CreateNewVisitResponse response) {
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        Visit v = realmArray[0].where(Visit.class)
                                .equalTo("uuid", response.getVisit().getUuid())
                                .findFirst();
                        if (v != null) {
                            realmArray[0].beginTransaction();
                            v.setUploaded(true);
                            // The returned visitId is what checklist item uploads later use in
                            // their path.
                            v.setVisitId(response.getVisit().getVisitId());
                            realmArray[0].insertOrUpdate(v);
                            realmArray[0].commitTransaction();
                            visitItemsToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Reports, ", visitItemsToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(null);
                    }
                });
    }

    /**
     * Sends every not-uploaded checklist item of each report visit, whether or not the visit
     * itself is marked uploaded. Items with a server id are updated and the others are created,
     * all in parallel. A 200 reply marks the item and its notes uploaded. A 204 reply deletes the
     * local items carrying the server id parsed from the request URL. The counter drops for each
     * reply of either kind.
     */
    public static void uploadNewVisitChecklistv6(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        List<Visit> visitList;
        if (siteId == null) {
            visitList = realmArray[0].where(Visit.class)
                    .not().equalTo("alwaysEditable", true)
                    .findAll();
        } else {
            visitList = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                    .not().equalTo("alwaysEditable", true)
                    .findAll();
        }
        List<Triple<Long, RequestBody, Long>> requestData = new ArrayList<>();
        for (Visit v : visitList) {
            // The sort fixes the order in which requests are built and subscribed. flatMap still
            // runs them at the same time, so they can finish in a different order.
            List<ChecklistItem> checklistItems = v.getChecklistItems()
                    .sort(new String[]{"categoryPosition", "position"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
            for (ChecklistItem ci : checklistItems) {
                if (ci.isUploaded()) {
                    continue;
                }
                JSONObject ciJson = ci.toJSON();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
                    jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                    jsonObject.put("checklist_item", ciJson);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                // The path uses the visit's stored server id, which uploadNewVisitv6 writes. A
                // visit that has not been uploaded still carries whatever visitId it holds
                // locally.
                requestData.add(new Triple<>((long) v.getVisitId(), body, ci.getIdFromServer()));
            }
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        final long[] ciItemsToUpload = {requestData.size()};
        updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", ciItemsToUpload[0]);
        Observable.fromIterable(requestData)
                .flatMap(triple -> (triple.getThird() != 0
                        ? apiService.updateVisitChecklist_v6Rx_response(triple.getFirst(), triple.getThird(), triple.getSecond())
                        : apiService.createNewVisitChecklist_v6Rx_response(triple.getFirst(), triple.getSecond()))
                        .toObservable()
                        .onExceptionResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ChecklistItem>>() {
                    @Override
                    public void onNext(Response<ChecklistItem> response) {
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        // With any other status code, nothing is marked or deleted, but the
                        // counter still drops.
                        if (response.code() == 200) {
                            ChecklistItem ci = response.body();
                            ChecklistItem ciFromDb = null;
                            if (ci != null) {
                                ciFromDb = realmArray[0].where(ChecklistItem.class)
                                        .equalTo("uuid", ci.getUuid())
                                        .findFirst();
                            }
                            if (ciFromDb != null) {
                                final ChecklistItem finalCiFromDb = ciFromDb;
                                realmArray[0].executeTransaction(r -> {
                                    finalCiFromDb.setUploaded(true);
                                    r.insertOrUpdate(finalCiFromDb);
                                });
                                for (ChecklistNote cn : ciFromDb.getChecklistNotes()) {
                                    // Each note gets its own transaction after the item's
                                    // transaction has committed.
                                    realmArray[0].executeTransaction(r -> {
                                        cn.setUploaded(true);
                                        r.insertOrUpdate(cn);
                                    });
                                }
                            }
                        } else if (response.code() == 204) {
                            // 204 means the item was removed on the server; drop it locally
                            Integer ciServerId = ParserUtil.getCheckListServerIdFromUrl(response.raw().request().url().toString());
                            // When the URL yields no id, nothing is deleted locally.
                            if (ciServerId != null) {
                                RealmResults<ChecklistItem> ciItems = realmArray[0].where(ChecklistItem.class)
                                        .equalTo("idFromServer", ciServerId)
                                        .findAll();
                                realmArray[0].executeTransaction(r -> {
                                    ciItems.deleteAllFromRealm();
                                });
                            }
                        }
                        ciItemsToUpload[0]--;
                        updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", ciItemsToUpload[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(null);
                    }
                });
    }

    /**
     * Creates every pending report visit, then sends each visit's checklist items with the server
     * visitId from that visit's reply. Visits are always created, never updated. The items of one
     * visit go one after another in category/position order, while different visits run in
     * parallel. Each returned item marks the local item and its notes uploaded. Failures of a
     * visit or an item are dropped.
     */
    @Deprecated
    public static void uploadNewVisitModularv6(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        List<Visit> visitList;
        if (siteId == null) {
            visitList = realmArray[0].where(Visit.class)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        } else {
            visitList = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        }
        long[] visitItemsToUpload = {visitList.size()};
        updateProgressDialog(context, progressDialog, "Uploading Reports, ", visitItemsToUpload[0]);
        List<Triple<Long, RequestBody, List<RequestBody>>> requestData = new ArrayList<>();
        for (Visit v : visitList) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject visitJson = v.toJSON();
                visitJson.remove("checklist_items");
                jsonObject.put("visit", visitJson);
                jsonObject.put("site_id", v.getSiteId());
                jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
            } catch (JSONException e) {
                Timber.e(e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            List<RequestBody> checklistItemList = new ArrayList<>();
            List<ChecklistItem> checklistItems = v.getChecklistItems()
                    .sort(new String[]{"categoryPosition", "position"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
            for (ChecklistItem ci : checklistItems) {
                JSONObject ciJson = ci.toJSON();
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("auth_token", ManagerSharedPreferences.getToken());
                    jsonObject2.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                    jsonObject2.put("checklist_item", ciJson);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                RequestBody bodyCi = RequestBody.create(MediaType.parse("application/json"), jsonObject2.toString());
                checklistItemList.add(bodyCi);
            }
            requestData.add(new Triple<>((long) v.getSiteId(), body, checklistItemList));
        }

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        // The item count is the sum over all visits. Example: two visits with 3 and 4 items give
        // "7 left".
        long[] ciItemsToUpload = {CollectionsKt.flatMap(requestData, Triple::getThird).size()};
        Observable.fromIterable(requestData)
                .flatMap(triple -> Observable.zip(apiService.createNewVisit_v6Rx(triple.getFirst(), triple.getSecond())
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(response -> {
                                    if (realmArray[0].isClosed()) {
                                        realmArray[0] = Realm.getDefaultInstance();
                                    }
                                    Visit v = realmArray[0].where(Visit.class)
                                            .equalTo("uuid", response.getVisit().getUuid())
                                            .findFirst();
                                    if (v != null) {
                                        realmArray[0].beginTransaction();
                                        v.setUploaded(true);
                                        v.setVisitId(response.getVisit().getVisitId());
                                        realmArray[0].insertOrUpdate(v);
                                        realmArray[0].commitTransaction();
                                        visitItemsToUpload[0]--;
                                        updateProgressDialog(context, progressDialog, "Uploading Reports, ", visitItemsToUpload[0]);
                                    }
                                }),
                        Observable.just(triple.getThird()),
                        (response, checklistItemRequests) -> new Pair<>(response.getVisit().getVisitId(), checklistItemRequests)
                ))
                .flatMap(pair -> {
                            updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", ciItemsToUpload[0]);
                            return Observable.fromIterable(pair.second)
                                    .concatMap(request -> apiService.createNewVisitChecklist_v6Rx(pair.first, request)
                                            .toObservable()
                                            .onExceptionResumeNext(Observable.empty())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                    )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ChecklistItem>() {
                    @Override
                    public void onNext(ChecklistItem checklistItem) {
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        ChecklistItem ci = realmArray[0].where(ChecklistItem.class)
                                .equalTo("uuid", checklistItem.getUuid())
                                .findFirst();
                        if (ci != null) {
                            realmArray[0].beginTransaction();
                            ci.setUploaded(true);
                            realmArray[0].insertOrUpdate(ci);
                            realmArray[0].commitTransaction();
                            for (ChecklistNote cn : ci.getChecklistNotes()) {
                                realmArray[0].beginTransaction();
                                cn.setUploaded(true);
                                realmArray[0].insertOrUpdate(cn);
                                realmArray[0].commitTransaction();
                            }
                        }
                        ciItemsToUpload[0]--;
                        updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", ciItemsToUpload[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(null);
                    }
                });
    }

    /**
     * Uploads one pending report visit per pass. It creates the visit without items, stores the
     * returned visitId, then sends its items one after another with that id, and calls itself
     * again when the pass completes. Item failures are dropped. A failed visit request sets
     * singleVisitUploadFail, so the run ends with null. Without that flag the same visit would be
     * chosen first again and the recursion would not stop.
     */
    @Deprecated
    public static void uploadNewVisitRecursionModularv6(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        List<Visit> visitList;
        if (siteId == null) {
            visitList = realmArray[0].where(Visit.class)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        } else {
            visitList = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                    .not().equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        }

        if (CommonExtensionsKt.isNullOrEmpty(visitList)) {
            Timber.e("visits length == 0");
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        // The message shows how many visits are left, including the one about to be sent.
        updateProgressDialog(context, progressDialog, "Uploading Reports, ", visitList.size());

        final long visitItemsToUpload = visitList.size();

        Visit visit = visitList.get(0);
        final Visit visitToUpload = visit;
        Timber.i("Upload new visit: " + visitToUpload.getUuid());
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject visitJson = visitToUpload.toJSON();
            visitJson.remove("checklist_items");
            jsonObject.put("visit", visitJson);
            jsonObject.put("site_id", visitToUpload.getSiteId());
            jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
        } catch (JSONException e) {
            Timber.e(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        Single<CreateNewVisitResponse> single = apiService.createNewVisit_v6Rx(visitToUpload.getSiteId(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        List<RequestBody> checklistItemList = new ArrayList<>();
        // Items are sorted by category position and then position, so the concatMap below sends
        // them in that order.
        List<ChecklistItem> checklistItems = visitToUpload.getChecklistItems()
                .sort(new String[]{"categoryPosition", "position"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
        for (ChecklistItem ci : checklistItems) {
            JSONObject ciJson = ci.toJSON();
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("auth_token", ManagerSharedPreferences.getToken());
                jsonObject2.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject2.put("checklist_item", ciJson);
            } catch (JSONException e) {
                Timber.e(e);
            }
            RequestBody bodyCi = RequestBody.create(MediaType.parse("application/json"), jsonObject2.toString());
            checklistItemList.add(bodyCi);
        }

        long[] itemsToUpload = {checklistItemList.size()};
        // Set when the visit request fails. onComplete then ends the run instead of starting
        // another pass.
        boolean[] singleVisitUploadFail = {false};
        single.toObservable()
                .doOnError(err -> {
                    singleVisitUploadFail[0] = true;
                })
                .onExceptionResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    // The local visit is marked uploaded and given its server id before any of its
                    // items are sent.
                    if (realmArray[0].isClosed()) {
                        realmArray[0] = Realm.getDefaultInstance();
                    }
                    realmArray[0].beginTransaction();
                    visitToUpload.setUploaded(true);
                    visitToUpload.setVisitId(response.getVisit().getVisitId());
                    realmArray[0].insertOrUpdate(visitToUpload);
                    realmArray[0].commitTransaction();

                    updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", itemsToUpload[0]);
                })
                .map(r -> r.getVisit().getVisitId())
                .flatMap(visitIdByServer -> Observable.fromIterable(checklistItemList)
                        .concatMap(request -> apiService.createNewVisitChecklist_v6Rx(visitIdByServer, request)
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()))
                )
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        // The Observer is raw, so the type check keeps the cast safe for anything
                        // other than ChecklistItem.
                        if (obj instanceof ChecklistItem) {
                            ChecklistItem ci2 = ((ChecklistItem) obj);
                            // Each returned item is matched by uuid within this visit's own items,
                            // not across all of Realm.
                            ChecklistItem ci = CollectionsKt.firstOrNull(visitToUpload.getChecklistItems(),
                                    item -> item.getUuid().equals(ci2.getUuid()));
                            if (ci != null) {
                                realmArray[0].beginTransaction();
                                ci.setUploaded(true);
                                realmArray[0].insertOrUpdate(ci);
                                realmArray[0].commitTransaction();
                                for (ChecklistNote cn : ci.getChecklistNotes()) {
                                    realmArray[0].beginTransaction();
                                    cn.setUploaded(true);
                                    realmArray[0].insertOrUpdate(cn);
                                    realmArray[0].commitTransaction();
                                }
                            }
                            itemsToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Report checklist, ", itemsToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        realmArray[0].close();
                        if (singleVisitUploadFail[0]) {
                            onTaskDone.onTaskDone(null);
                        } else {
                            uploadNewVisitRecursionModularv6(siteId, context, progressDialog, onTaskDone);
                        }
                    }
                });
    }

    /**
     * Syncs observation checklist items. Queued deletions (items with a server id) are sent
     * together. Items with unsaved changes are created when they have no server id and updated
     * when they have one, each group sent one at a time. The three streams are merged and run
     * together. A deletion reply removes its entry from the queue. Any other reply marks the local
     * item, its notes and its locations uploaded and stores the returned server id. At completion
     * each visit is marked uploaded only if none of its items still has unsaved changes.
     */
    public static void updateSiteChecklistsV6(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        List<Visit> visitsWithCiToUpload;
        if (siteId == null) {
            visitsWithCiToUpload = realmArray[0].where(Visit.class)
                    .equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        } else {
            visitsWithCiToUpload = realmArray[0].where(Visit.class).equalTo("siteId", siteId)
                    .equalTo("alwaysEditable", true)
                    .not().equalTo("uploaded", true)
                    .findAll();
        }
        // The deletion queue is read here only for the early-exit check; the delete stream below
        // reads it again.
        List<ChecklistItemToDelete> checklistItemsToDeleteFromServer = new KdbHelperImpl().getAllChecklistItemsToDelete();

        if (CommonExtensionsKt.isNullOrEmpty(visitsWithCiToUpload) && CommonExtensionsKt.isNullOrEmpty(checklistItemsToDeleteFromServer)) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        // delete checklist items from server
        Observable<ChecklistItem> deletingSiteChecklistItemsObs = Observable.fromIterable(
                CollectionsKt.filter(new KdbHelperImpl().getAllChecklistItemsToDelete(), ci -> ci.getIdFromServer() > 0)
        ).flatMap(ci -> apiService.deleteVisitChecklist_v6Rx(ci.getVisitId(), ci.getIdFromServer(), ManagerSharedPreferences.getToken())
                .toObservable()
                .onExceptionResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));

        List<ChecklistItem> allCiFromAllVisits = CollectionsKt.flatMap(visitsWithCiToUpload, Visit::getChecklistItems);
        // Example: item A has no server id and has changes, so it is created. B has id 42 and
        // changes, so it is updated. C has id 42 and no changes, so it is skipped. The progress
        // count is 2.
        List<ChecklistItem> newCiParsed = CollectionsKt.filter(allCiFromAllVisits, ci -> ci.getIdFromServer() == 0 && ci.hasUnsavedChanges());
        List<ChecklistItem> updatingCiParsed = CollectionsKt.filter(allCiFromAllVisits, ci -> ci.getIdFromServer() != 0 && ci.hasUnsavedChanges());
        final long[] itemsSizeToUpload = {newCiParsed.size() + updatingCiParsed.size()};
        updateProgressDialog(context, progressDialog, "Uploading Observations, ", itemsSizeToUpload[0]);

        List<Pair<Long, RequestBody>> requestCreatingData = new ArrayList<>();
        for (ChecklistItem ci : newCiParsed) {
            JSONObject ciJson = ci.toJSON();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
                jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject.put("checklist_item", ciJson);
            } catch (JSONException e) {
                Timber.e(e);
            }
            // The path uses the owning visit's server id; an item whose visit has no getVisit
            // would fail here.
            long visitServerId = ci.getVisit().getVisitId();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            requestCreatingData.add(new Pair<>(visitServerId, body));
        }
        List<Triple<Long, RequestBody, Long>> requestUpdatingData = new ArrayList<>();
        for (ChecklistItem ci : updatingCiParsed) {
            JSONObject ciJson = ci.toJSON();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
                jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject.put("checklist_item", ciJson);
            } catch (JSONException e) {
                Timber.e(e);
            }
            long visitServerId = ci.getVisit().getVisitId();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // This Triple is ordered (item server id, body, visit server id), which differs from
            // uploadNewVisitChecklistv6. That is why the update call below passes getThird and
            // then getFirst.
            requestUpdatingData.add(new Triple<>(ci.getIdFromServer(), body, visitServerId));
        }

        Observable<ChecklistItem> creatingSiteChecklistObs = Observable.fromIterable(requestCreatingData)
                .concatMap(pair -> apiService.createNewVisitChecklist_v6Rx(pair.first, pair.second)
                        .toObservable()
                        .onExceptionResumeNext(Observable.empty())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
        Observable<ChecklistItem> updatingSiteChecklistObs = Observable.fromIterable(requestUpdatingData)
                .concatMap(triple -> apiService.updateVisitChecklist_v6Rx(triple.getThird(), triple.getFirst(), triple.getSecond())
                        .toObservable()
                        .onExceptionResumeNext(Observable.empty())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));

        // merge subscribes to all three streams at once, so deletes, creates and updates overlap.
        // Each stream drops its own failures.
        Observable.merge(deletingSiteChecklistItemsObs, creatingSiteChecklistObs, updatingSiteChecklistObs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ChecklistItem>() {
                    @Override
                    public void onNext(ChecklistItem ci2) {
                        // Deletion replies only leave the queue. They do not lower the progress
                        // count, which counts creates and updates only.
                        if (ci2.isDeleted()) {
                            new KdbHelperImpl().removeChecklistItemToDeleteFromListByUUID(ci2.getUuid());
                        } else {
                            // The local item is found in the list gathered before sending, so this
                            // works without a new query.
                            ChecklistItem ci = CollectionsKt.firstOrNull(allCiFromAllVisits,
                                    item -> item.getUuid().equals(ci2.getUuid()));

                            if (ci != null) {
                                if (realmArray[0].isClosed()) {
                                    realmArray[0] = Realm.getDefaultInstance();
                                }
                                realmArray[0].beginTransaction();
                                ci.setUploaded(true);
                                // Storing the returned server id turns a created item into one
                                // that later syncs will update rather than create again.
                                ci.setIdFromServer(ci2.getIdFromServer());
                                realmArray[0].insertOrUpdate(ci);
                                realmArray[0].commitTransaction();
                                for (ChecklistNote cn : ci.getChecklistNotes()) {
                                    realmArray[0].beginTransaction();
                                    cn.setUploaded(true);
                                    realmArray[0].insertOrUpdate(cn);
                                    realmArray[0].commitTransaction();
                                }
                                CollectionsKt.forEach(ci.getChecklistLocations(), location -> {
                                    realmArray[0].beginTransaction();
                                    location.setUploaded(true);
                                    realmArray[0].insertOrUpdate(location);
                                    realmArray[0].commitTransaction();
                                    return Unit.INSTANCE;
                                });
                            }
                            itemsSizeToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Observations, ", itemsSizeToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        realmArray[0].close();
                        onTaskDone.onTaskDone(new Exception(e));
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        // The visits' flags are set here, after every reply, so a visit stays
                        // pending while any of its items still has unsaved changes.
                        realmArray[0].beginTransaction();
                        for (Visit visit : visitsWithCiToUpload) {
                            visit.setUploaded(checkIsAllCIUploaded(visit));
                            realmArray[0].insertOrUpdate(visit);
                        }
                        realmArray[0].commitTransaction();
                        realmArray[0].close();
                        onTaskDone.onTaskDone(null);
                    }
                });

    }

    /**
     * Returns true when no checklist item of the visit has unsaved changes. An empty visit
     * therefore counts as fully uploaded.
     */
    private static boolean checkIsAllCIUploaded(Visit visit) {
        for (int i = 0; i < visit.getChecklistItems().size(); i++) {
            if (visit.getChecklistItems().get(i).hasUnsavedChanges()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the message to the main looper, so any thread can call this. With a null dialog
     * nothing changes. Example: title "Uploading Contacts, " and 3 give "Uploading Contacts, 3
     * left". context must be non-null because its main looper is read.
     */
    public static void updateProgressDialog(Context context, ProgressDialog progressDialog, String title, long itemsToUpdate) {
        Runnable runnable = () -> {
            if (progressDialog != null) {
                progressDialog.setMessage(title + itemsToUpdate + " left");
            }
        };
        new Handler(context.getMainLooper()).post(runnable);
    }

    /**
     * Uploads one visit and everything under it, in order. First the visit is created or updated,
     * then its sorted items are sent one at a time with the server visitId, then its visit
     * pictures, then its checklist pictures. Every picture with a local file is sent, whether or
     * not it is already marked uploaded. No step swallows errors, so the first failure ends the
     * chain with onFailure. Success reports true.
     */
    public static void uploadSingleVisit(final String visitUuid, final ResponseInteraction<Boolean> responseInteraction) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        Visit visit = realmArray[0].where(Visit.class)
                .equalTo("uuid", visitUuid)
                .findFirst();
        if (visit == null) {
            // No local visit has this uuid, so nothing is sent.
            responseInteraction.onFailure(new IllegalArgumentException("VisitUuid is empty"));
            realmArray[0].close();
            return;
        }

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject visitJson = visit.toJSON();
            // Items are taken out of the visit body because they go as separate requests after the
            // visit.
            visitJson.remove("checklist_items");
            jsonObject.put("visit", visitJson);
            jsonObject.put("site_id", visit.getSiteId());
            jsonObject.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
            jsonObject.put("auth_token", ManagerSharedPreferences.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        List<ChecklistPicture> checklistPictures = new ArrayList<>();
        for (ChecklistItem item : visit.getChecklistItems()) {
            checklistPictures.addAll(item.getChecklistPictures());
        }

        List<ChecklistPictureBeforeUploadingModel> somethingList = new ArrayList<>();
        for (ChecklistPicture item : checklistPictures) {
            RequestBody androidTokenRequest = RequestBody.create(MediaType.parse("text/plain"), ManagerSharedPreferences.getToken());
            // Unlike the batch picture upload, this assumes every picture has a checklist item.
            String checklistItemUuid = item.getChecklistItem().getUuid();
            RequestBody checklistItemUuidRequest = RequestBody.create(MediaType.parse("text/plain"), checklistItemUuid);
            RequestBody checklistPictureUuid = RequestBody.create(MediaType.parse("text/plain"), item.getUuid());
            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), item.getComment() != null ? item.getComment() : "");
            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();
            RequestBody createdAt = RequestBody.create(MediaType.parse("text/plain"), dateFormat.format(item.getCreatedAt()));
            RequestBody isCopied = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(item.isCopied()));
            String fileName = FileUtils.createImageFilename(checklistItemUuid);
            File file = BasePicture.getFile(item);
            if (file != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part image = MultipartBody.Part.createFormData(ChecklistPictureBeforeUploadingModelKt.getFORM_DATA_CHECKLIST_PICTURE_IMAGE_NAME(), fileName, imageFile);
                somethingList.add(
                        new ChecklistPictureBeforeUploadingModel(
                                androidTokenRequest,
                                checklistItemUuidRequest,
                                checklistPictureUuid,
                                isCopied,
                                image,
                                createdAt,
                                comment));
            }

        }

        // This stream is only assembled here. concat below subscribes to it, and sends the
        // pictures, only after the visit and all its items have succeeded.
        Observable<ChecklistPictureUploadedResponse> creatingSitePictureObs = Observable.fromIterable(somethingList)
                .flatMap(
                        item -> apiService.uploadChecklistPicture(item.getToken(),
                                item.getChecklistItemUuid(),
                                item.getUuid(),
                                item.getCreatedAt(),
                                item.getComment(),
                                item.getCopied(),
                                item.getImage())
                                .toObservable()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(uploadedResponse -> {
                    if (uploadedResponse.getChecklistPicture() != null) {
                        String uuid = uploadedResponse.getChecklistPicture().getUuid();
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }
                        ChecklistPicture pictureObject = realmArray[0].where(ChecklistPicture.class)
                                .equalTo("uuid", uuid).findFirst();
                        // A reply whose uuid is not found locally makes the setter fail on null,
                        // and that ends the chain through onError.
                        realmArray[0].beginTransaction();
                        pictureObject.setUpdatedAt(new Date());
                        pictureObject.setUploaded(true);
                        realmArray[0].commitTransaction();
                    }
                });

        List<VisitPicture> visitPictures = visit.getVisitPictures();

        List<VisitPictureBeforeUploadingModel> continuedVisitPictureList = new ArrayList<>();
        for (VisitPicture item : visitPictures) {
            RequestBody androidTokenRequest = RequestBody.create(MediaType.parse("text/plain"), ManagerSharedPreferences.getToken());
            // Every visit picture is sent with the uuid of the visit being uploaded, not with a
            // link read from the picture.
            RequestBody visitUuidRequest = RequestBody.create(MediaType.parse("text/plain"), visitUuid);
            RequestBody visitPictureUuidRequest = RequestBody.create(MediaType.parse("text/plain"), item.getUuid());
            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();
            RequestBody createdAt = RequestBody.create(MediaType.parse("text/plain"), dateFormat.format(item.getCreatedAt()));
            String fileName = FileUtils.createImageFilename(visitUuid);
            File file = BasePicture.getFile(item);
            if (file != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part image = MultipartBody.Part.createFormData(VisitPictureBeforeUploadingModelKt.getFORM_DATA_VISIT_PICTURE_IMAGE_NAME(), fileName, imageFile);

                continuedVisitPictureList.add(
                        new VisitPictureBeforeUploadingModel(
                                androidTokenRequest,
                                visitUuidRequest,
                                visitPictureUuidRequest,
                                image,
                                createdAt));
            }
        }

        Observable<VisitPictureUploadedResponse> creatingVisitPictureObs = Observable.fromIterable(continuedVisitPictureList)
                .flatMap(visitPicture -> apiService.uploadVisitPicture(visitPicture.getToken(),
                        visitPicture.getVisitUuid(),
                        visitPicture.getUuid(),
                        visitPicture.getCreatedAt(),
                        visitPicture.getImage()).toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(uploadedResponse -> {
                    if (uploadedResponse.getVisitPicture() != null) {
                        String uuid = uploadedResponse.getVisitPicture().getUuid();
                        VisitPicture pictureObject = realmArray[0].where(VisitPicture.class)
                                .equalTo("uuid", uuid)
                                .findFirst();
                        realmArray[0].beginTransaction();
                        pictureObject.setUpdatedAt(new Date());
                        pictureObject.setUploaded(true);
                        realmArray[0].commitTransaction();
                    }
                });


        List<ChecklistItem> allCiFromAllVisits = visit.getChecklistItems();
        List<RequestBody> requestData = new ArrayList<>();
        List<ChecklistItem> checklistItems = visit.getChecklistItems()
                .sort(new String[]{"categoryPosition", "position"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
        for (ChecklistItem ci : checklistItems) {
            JSONObject ciJson = ci.toJSON();
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("auth_token", ManagerSharedPreferences.getToken());
                jsonObject2.put("last_sync", ManagerSharedPreferences.getLastSyncDate());
                jsonObject2.put("checklist_item", ciJson);
            } catch (JSONException e) {
                Timber.e(e);
            }
            RequestBody bodyCi = RequestBody.create(MediaType.parse("application/json"), jsonObject2.toString());
            requestData.add(bodyCi);
        }


        // A visit uploaded before and then edited is updated under its stored visitId; any other
        // visit is created.
        boolean isUploadedEarlierAndEdited = visit.isUploadedEarlierAndEdited();
        Observable<Integer> creatingVisitObs;
        if (isUploadedEarlierAndEdited) {
            creatingVisitObs = apiService.updateNewVisit_v6Rx(visit.getSiteId(), visit.getVisitId(), body)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        Timber.i("response successful");
                        realmArray[0].executeTransaction(r -> {
                            visit.setUploaded(true);
                            visit.setVisitId(response.getVisit().getVisitId());
                            r.insertOrUpdate(visit);
                        });
                    })
                    .map(r -> r.getVisit().getVisitId());
        } else {
            creatingVisitObs = apiService.createNewVisit_v6Rx(visit.getSiteId(), body)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        Timber.i("response successful");
                        realmArray[0].executeTransaction(r -> {
                            visit.setUploaded(true);
                            visit.setVisitId(response.getVisit().getVisitId());
                            r.insertOrUpdate(visit);
                        });
                    })
                    .map(r -> r.getVisit().getVisitId());
        }

        // The items are sent only after the visit request emits its server id. concatMap keeps
        // them one at a time in sorted order.
        Observable<ChecklistItem> creatingSiteChecklistObs = creatingVisitObs
                .flatMap(visitIdByServer -> Observable.fromIterable(requestData)
                        .concatMap(request -> apiService.createNewVisitChecklist_v6Rx(visitIdByServer, request)
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                        )
                        .doOnNext(ci2 -> {
                            ChecklistItem ci = CollectionsKt.firstOrNull(allCiFromAllVisits,
                                    item -> item.getUuid().equals(ci2.getUuid()));
                            if (ci != null) {
                                realmArray[0].beginTransaction();
                                ci.setUploaded(true);
                                realmArray[0].insertOrUpdate(ci);
                                realmArray[0].commitTransaction();
                                for (ChecklistNote cn : ci.getChecklistNotes()) {
                                    realmArray[0].beginTransaction();
                                    cn.setUploaded(true);
                                    realmArray[0].insertOrUpdate(cn);
                                    realmArray[0].commitTransaction();
                                }
                            }
                        })
                );

        // concat runs the streams one after another: visit plus items, then visit pictures, then
        // checklist pictures. So no picture is sent unless everything before it succeeded.
        Observable.concat(creatingSiteChecklistObs, creatingVisitPictureObs, creatingSitePictureObs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        Timber.i("Chain on next: " + o.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseInteraction.onFailure(e);
                        realmArray[0].close();
                        Timber.i("Chain error");
                        Timber.i(e);
                    }

                    @Override
                    public void onComplete() {
                        responseInteraction.onSuccess(true);
                        realmArray[0].close();
                        Timber.i("chain completed");
                    }
                });
    }

    /**
     * Downloads the missing local image files of one visit's checklist pictures. Pictures with no
     * url are skipped. The downloads run in parallel, and any failure ends the run with onFailure.
     * Unlike the site-wide version, failures are not dropped. When nothing is missing, it reports
     * success at once.
     */
    public static void downloadNotSavedClonedChecklistPicturesForVisit(String visitUuid, ResponseInteraction<Boolean> responseInteraction) {
        Realm realm = Realm.getDefaultInstance();

        Visit visit = realm.where(Visit.class).equalTo("uuid", visitUuid).findFirst();
        List<Visit> listCi = Collections.singletonList(visit);

        List<ChecklistPicture> checklistPictures = CollectionsKt.<ChecklistItem, ChecklistPicture>flatMap(
                CollectionsKt.flatMap(
                        listCi,
                        Visit::getChecklistItems
                ),
                ChecklistItem::getChecklistPictures);

        // Only pictures with no file on disk are kept.
        checklistPictures = CollectionsKt.filter(checklistPictures, ciPic -> BasePicture.getFile(ciPic) == null);
        if(CommonExtensionsKt.isNullOrEmpty(checklistPictures)) {
            responseInteraction.onSuccess(true);
            realm.close();
            return;
        }

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        Observable.fromIterable(checklistPictures)
                // filter by url - if photo not uploaded it's will be null and crash
                .filter(ciPic -> !TextUtils.isEmpty(ciPic.getUrl()))
                .flatMap(ciPic -> Observable.zip(Observable.just(ciPic),
                        apiService.downloadChecklistPictureRx(ciPic.getUrl())
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                        (ci, responseBody) -> new ZippedCiPicAndResponseBody(responseBody, ci)))
                .subscribe(new Observer<ZippedCiPicAndResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZippedCiPicAndResponseBody zipped) {
                        saveChecklistPicture(zipped);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        responseInteraction.onFailure(e);
                        realm.close();
                    }

                    @Override
                    public void onComplete() {
                        responseInteraction.onSuccess(true);
                        realm.close();
                    }
                });
    }

    /**
     * Uploads visit pictures one at a time with Volley. Each call sends the first pending picture
     * as JPEG at quality 50, with token, uuid, created_at and visit_uuid fields and an Accept:
     * application/json header. It marks the picture uploaded and calls itself again. A missing
     * file ends the run with null, and errors end it with the VolleyError.
     */
    @Deprecated
    public static void uploadNewVisitPicture(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = {Realm.getDefaultInstance()};
        Object[] visitPictures;
        if (siteId == null) {
            visitPictures = realmArray[0].where(VisitPicture.class).not().equalTo("uploaded", true).findAll().toArray();
        } else {
            RealmResults<Visit> visits = realmArray[0].where(Visit.class).equalTo("siteId", siteId).findAll();
            List<VisitPicture> allPictures = new ArrayList<>();
            for (Visit visit : visits) {
                for (VisitPicture picture : visit.getVisitPictures()) {
                    if (!picture.isUploaded()) {
                        allPictures.add(picture);
                    }
                }
            }
            // For one site, pending pictures are gathered in memory from each of the site's
            // visits.
            visitPictures = allPictures.toArray();
        }

        if (visitPictures.length == 0) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        final Object[] finalVisitPictures = visitPictures;
        new Handler(context.getMainLooper()).post(() -> progressDialog.setMessage("Uploading Report Images, " + finalVisitPictures.length + " left"));

        // Only element 0 is sent in this pass; the recursive call takes the next one.
        final VisitPicture visitPicture = (VisitPicture) visitPictures[0];

        if (!visitPicture.getFile().exists()) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }

        String url = AppConstants.getApiVisitPictureUpload();


        final Bitmap bitmap = visitPicture.getImage();

        // The form fields are read from the picture's JSON, so their format is whatever toJSON
        // produces.
        JSONObject jsonObject = visitPicture.toJSON();

        Log.d("JSON", jsonObject.toString());
        Log.d("URL", url);

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, response -> {
            Log.d("Sync", response.toString());

            bitmap.recycle();

            if (realmArray[0].isClosed()) {
                realmArray[0] = Realm.getDefaultInstance();
            }
            realmArray[0].executeTransaction(realm1 -> {
                visitPicture.setUploaded(true);
                realm1.insertOrUpdate(visitPicture);
            });
            realmArray[0].close();
            uploadNewVisitPicture(siteId, context, progressDialog, onTaskDone);
        }, error -> {
            bitmap.recycle();

            Log.i("Error", BasePicture.translateRequestErrorToHuman(error));
            error.printStackTrace();

            onTaskDone.onTaskDone(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth_token", ManagerSharedPreferences.getToken());
                try {
                    // A missing key stops filling the fields at that point, and the request goes
                    // out with only the fields put so far.
                    params.put("uuid", jsonObject.getString("uuid"));
                    params.put("created_at", jsonObject.getString("created_at"));
                    params.put("visit_uuid", jsonObject.getString("visit_uuid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);

                params.put("image", new DataPart("image.jpg", byteStream.toByteArray(), "image/jpg"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new ArrayMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        VolleyManager.addTimeoutToRequestQueue(multipartRequest);
        requestQueue.add(multipartRequest);
    }

    /**
     * Sends every pending visit picture as a Retrofit multipart upload, all running in parallel.
     * Pictures with no visit or no local file are skipped. A reply carrying a picture marks the
     * row uploaded, stamps updatedAt and clears its local-file flag. Failed uploads are dropped,
     * and completion reports null.
     */
    public static void uploadNewVisitPictureNew(@Nullable Integer siteId, final Context context, final ProgressDialog progressDialog, @NonNull OnTaskDone onTaskDone) {
        Realm[] realmArray = {Realm.getDefaultInstance()};
        List<VisitPicture> visitPictures;
        if (siteId == null) {
            visitPictures = realmArray[0].where(VisitPicture.class).not().equalTo("uploaded", true).findAll();
        } else {
            RealmResults<Visit> visits = realmArray[0].where(Visit.class).equalTo("siteId", siteId).findAll();
            // For one site, pictures are gathered in memory from every visit of the site and then
            // filtered to the ones not uploaded.
            List<VisitPicture> allPictures = CollectionsKt.flatMap(visits, Visit::getVisitPictures);
            visitPictures = CollectionsKt.filter(allPictures, visitPicture -> !visitPicture.isUploaded());
        }
        if (CommonExtensionsKt.isNullOrEmpty(visitPictures)) {
            onTaskDone.onTaskDone(null);
            realmArray[0].close();
            return;
        }
        final long[] itemsSizeToUpload = {visitPictures.size()};
        updateProgressDialog(context, progressDialog, "Uploading Report Images, ", itemsSizeToUpload[0]);

        List<VisitPictureBeforeUploadingModel> continuedVisitPictureList = new ArrayList<>();
        for (VisitPicture item : visitPictures) {
            RequestBody androidTokenRequest = RequestBody.create(MediaType.parse("text/plain"), ManagerSharedPreferences.getToken());
            if (item.getVisit() == null) {
                continue;
            }
            String visitUuid = item.getVisit().getUuid();
            RequestBody visitUuidRequest = RequestBody.create(MediaType.parse("text/plain"), visitUuid);
            Timber.i("visitUuid: " + visitUuid + " visitPicUuid: " + item.getUuid());
            RequestBody visitPictureUuidRequest = RequestBody.create(MediaType.parse("text/plain"), item.getUuid());
            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();
            RequestBody createdAt = RequestBody.create(MediaType.parse("text/plain"), dateFormat.format(item.getCreatedAt()));
            String fileName = FileUtils.createImageFilename(visitUuid);
            File file = BasePicture.getFile(item);
            if (file != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part image = MultipartBody.Part.createFormData(VisitPictureBeforeUploadingModelKt.getFORM_DATA_VISIT_PICTURE_IMAGE_NAME(), fileName, imageFile);

                continuedVisitPictureList.add(
                        new VisitPictureBeforeUploadingModel(
                                androidTokenRequest,
                                visitUuidRequest,
                                visitPictureUuidRequest,
                                image,
                                createdAt));
            }
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Observable.fromIterable(continuedVisitPictureList)
                .flatMap(visitPicture -> apiService.uploadVisitPicture(visitPicture.getToken(),
                        visitPicture.getVisitUuid(),
                        visitPicture.getUuid(),
                        visitPicture.getCreatedAt(),
                        visitPicture.getImage()).toObservable()
                        .onExceptionResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<VisitPictureUploadedResponse>() {
                    @Override
                    public void onNext(VisitPictureUploadedResponse uploadedResponse) {
                        if (uploadedResponse.getVisitPicture() != null) {
                            String uuid = uploadedResponse.getVisitPicture().getUuid();
                            if (realmArray[0].isClosed()) {
                                realmArray[0] = Realm.getDefaultInstance();
                            }
                            VisitPicture pictureObject = realmArray[0].where(VisitPicture.class)
                                    .equalTo("uuid", uuid)
                                    .findFirst();

                            if (pictureObject != null) {
                                realmArray[0].beginTransaction();
                                pictureObject.setUpdatedAt(new Date());
                                pictureObject.setUploaded(true);
                                // After upload the picture is flagged as no longer local.
                                // removeImageAfterUpload only deletes checklist picture files, so
                                // this picture's file stays.
                                pictureObject.setLocalFile(false);
                                realmArray[0].commitTransaction();
                                removeImageAfterUpload(pictureObject);
                            }
                            itemsSizeToUpload[0]--;
                            updateProgressDialog(context, progressDialog, "Uploading Report Images, ", itemsSizeToUpload[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        onTaskDone.onTaskDone(new Exception(e));
                        realmArray[0].close();
                    }

                    @Override
                    public void onComplete() {
                        onTaskDone.onTaskDone(null);
                        realmArray[0].close();
                    }
                });
    }

    /**
     * Downloads a checklist picture with a Volley ImageRequest; max width and height of 0 keep its
     * full size. It writes two files under random names in the app-private "pictures" folder: the
     * image as JPEG at quality 70 and a 200x200 thumbnail at quality 100. The stored paths change
     * only if both writes succeed, but onPictureDownload runs either way. A null url returns
     * without any callback.
     */
    @Deprecated
    public static void downloadImageCheckListPicture(final BasePicture.OnPictureDownload onPictureDownload, final ChecklistPicture checklistPicture) {
        String url = checklistPicture.getUrl();
        if (url == null) return;
        ImageRequest request = new ImageRequest(url, response -> {
            ContextWrapper cw = new ContextWrapper(App.getAppContext());
            File directory = cw.getDir("pictures", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdir();
            }
            // A random name means each download adds a new file instead of overwriting an earlier
            // one.
            String picName = UUID.randomUUID().toString() + ".jpg";
            File normalImage = new File(directory, picName);
            boolean saved = false;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(normalImage);
                response.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.close();
                saved = true;
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            final boolean imageIsSaved = saved;
            // The flag is reset so it records the thumbnail's write on its own.
            saved = false;
            String thumbName = UUID.randomUUID().toString() + "_thumb.gpg";
            File thumbImage = new File(directory, thumbName);
            try {
                fos = new FileOutputStream(thumbImage);

                ExifInterface exif = new ExifInterface(thumbImage.toString());
                Log.d("exif", String.valueOf(exif));
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.d("posit thumb", String.valueOf(orientation));

                // The scale ignores aspect ratio, so any image becomes exactly 200x200. The final
                // false argument turns off filtering.
                Bitmap.createScaledBitmap(response, 200, 200, false).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                saved = true;
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }

            final boolean thumbIsSaved = saved;
            // Both files must exist before the paths are stored, so the record never points at a
            // half-written pair.
            if (imageIsSaved && thumbIsSaved) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(r -> {
                    checklistPicture.setImagePath(picName);
                    checklistPicture.setThumbPath(thumbName);
                    r.insertOrUpdate(checklistPicture);
                });
                realm.close();
            }
            onPictureDownload.onPictureDownload();
        }, 0, 0, ImageView.ScaleType.CENTER, null, error -> {
            onPictureDownload.onPictureDownloadFailed(error);
        });
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Downloads a checklist picture's image through Retrofit, decodes it, and saves it with
     * FileUtils.saveChecklistPicture. Success reports true. A null body or a failed save reports a
     * typed exception. An empty url returns without any callback. responseInteraction may be null,
     * and every callback checks it first.
     */
    public static void downloadImageCheckListPictureNew(ChecklistPicture checklistPicture, ResponseInteraction<Boolean> responseInteraction) {
        String url = checklistPicture.getUrl();
        if (TextUtils.isEmpty(url)) return;
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        apiService.downloadChecklistPictureRx(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (responseBody == null) {
                            if (responseInteraction != null) {
                                responseInteraction.onFailure(new ResponseNotSuccessfulException());
                            }
                            return;
                        }
                        // The body is fully decoded before it is closed, because decodeStream
                        // reads from the open stream.
                        Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                        responseBody.close();
                        if (FileUtils.saveChecklistPicture(bitmap, checklistPicture)) {
                            if (responseInteraction != null) {
                                responseInteraction.onSuccess(true);
                            }
                        } else {
                            if (responseInteraction != null) {
                                responseInteraction.onFailure(new FileNotSavedException());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (responseInteraction != null) {
                            responseInteraction.onFailure(e);
                        }
                    }
                });
    }
    /**
     * Generic downloading photo
     */
    public static void downloadImagePictureNew(BasePictureInterface picture, ResponseInteraction<Boolean> responseInteraction) {
        String url = "";
        if (picture instanceof ChecklistPicture) {
            url = ((ChecklistPicture) picture).getUrl();
        } else if (picture instanceof VisitPicture) {
            url = ((VisitPicture) picture).getUrl();
        } else if (picture instanceof SitePicture) {
            url = ((SitePicture) picture).getUrl();
        }

        if (TextUtils.isEmpty(url)) return;
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        apiService.downloadChecklistPictureRx(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (responseBody == null) {
                            if (responseInteraction != null) {
                                responseInteraction.onFailure(new ResponseNotSuccessfulException());
                            }
                            return;
                        }
                        Bitmap bitmap= BitmapFactory.decodeStream(responseBody.byteStream());
                        responseBody.close();
                        boolean isSaved = false;
                        if (picture instanceof ChecklistPicture) {
                            isSaved = FileUtils.saveChecklistPicture(bitmap, (ChecklistPicture) picture);
                        } else if (picture instanceof VisitPicture) {
                            isSaved = FileUtils.saveVisitPicture(bitmap, (VisitPicture) picture);
                        } else if (picture instanceof SitePicture) {
                            isSaved = FileUtils.saveSitePicture(bitmap, (SitePicture) picture);
                        }

                        if (isSaved) {
                            if (responseInteraction != null) {
                                responseInteraction.onSuccess(true);
                            }
                        } else {
                            if (responseInteraction != null) {
                                responseInteraction.onFailure(new FileNotSavedException());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (responseInteraction != null) {
                            responseInteraction.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Decodes the paired response into a Bitmap, then saves it for the paired picture. Returns
     * whether FileUtils saved it. The body must be decoded before close; closing first would leave
     * nothing to read.
     */
    public static boolean saveChecklistPicture(ZippedCiPicAndResponseBody zipped) {
        Bitmap bitmap = BitmapFactory.decodeStream(zipped.getResponseBody().byteStream());
        zipped.getResponseBody().close();
        return FileUtils.saveChecklistPicture(bitmap, zipped.getCi());
    }

    /**
     * Downloads every checklist picture of the visit that has no local file and a non-empty url.
     * The downloads run in parallel. Any failure reports a bare Exception, and the original error
     * is lost. A null visit fails at once. When nothing is missing, it reports success without any
     * request.
     */
    public static void downloadAllImageCheckListPictureForVisit(Visit visit, ResponseInteraction<Boolean> responseInteraction) {
        if(visit == null) {
            responseInteraction.onFailure(new Exception());
            return;
        }
        List<ChecklistItem> items = visit.getChecklistItems();
        List<ChecklistPicture> pictures = new ArrayList<>();
        for(ChecklistItem item : items) {
            pictures.addAll(item.getChecklistPictures());
        }

        pictures = CollectionsKt.filter(pictures, ciPic -> BasePicture.getFile(ciPic) == null);
        if(CommonExtensionsKt.isNullOrEmpty(pictures)) {
            responseInteraction.onSuccess(true);
            return;
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Observable.fromIterable(pictures)
                .flatMap(Observable::just)
                // filter by url - if photo not uploaded it's will be null and crash
                .filter(ciPic -> !TextUtils.isEmpty(ciPic.getUrl()))
                .flatMap(ciPic -> Observable.zip(Observable.just(ciPic),
                        apiService.downloadChecklistPictureRx(ciPic.getUrl())
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                        (ci, responseBody) -> new ZippedCiPicAndResponseBody(responseBody, ci)))
                .subscribe(new Observer<ZippedCiPicAndResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZippedCiPicAndResponseBody zipped) {
                        saveChecklistPicture(zipped);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseInteraction.onFailure(new Exception());
                    }

                    @Override
                    public void onComplete() {
                        responseInteraction.onSuccess(true);
                    }
                });
    }

    /**
     * Works like downloadAllImageCheckListPictureForVisit but for one checklist item's pictures. A
     * null item fails at once. No missing files means success without a request. Any download
     * error reports a bare Exception.
     */
    public static void downloadAllImageCheckListPictureForChecklist(ChecklistItem checklistItem, ResponseInteraction<Boolean> responseInteraction) {
        if(checklistItem == null) {
            responseInteraction.onFailure(new Exception());
            return;
        }
        List<ChecklistPicture> pictures = checklistItem.getChecklistPictures();
        pictures = CollectionsKt.filter(pictures, ciPic -> BasePicture.getFile(ciPic) == null);
        if(CommonExtensionsKt.isNullOrEmpty(pictures)) {
            responseInteraction.onSuccess(true);
            return;
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Observable.fromIterable(pictures)
                .flatMap(Observable::just)
                // filter by url - if photo not uploaded it's will be null and crash
                .filter(ciPic -> !TextUtils.isEmpty(ciPic.getUrl()))
                .flatMap(ciPic -> Observable.zip(Observable.just(ciPic),
                        apiService.downloadChecklistPictureRx(ciPic.getUrl())
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                        (ci, responseBody) -> new ZippedCiPicAndResponseBody(responseBody, ci)))
                .subscribe(new Observer<ZippedCiPicAndResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZippedCiPicAndResponseBody zipped) {
                        saveChecklistPicture(zipped);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseInteraction.onFailure(new Exception());
                    }

                    @Override
                    public void onComplete() {
                        responseInteraction.onSuccess(true);
                    }
                });
    }

    /**
     * Pairs a downloaded ResponseBody with the checklist picture it was fetched for. This keeps
     * the two matched through zip and flatMap, where replies arrive in any order.
     */
    private static class ZippedCiPicAndResponseBody {
        private ResponseBody responseBody;
        private ChecklistPicture ci;

        public ZippedCiPicAndResponseBody(ResponseBody responseBody, ChecklistPicture ci) {
            this.responseBody = responseBody;
            this.ci = ci;
        }

        public ResponseBody getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(ResponseBody responseBody) {
            this.responseBody = responseBody;
        }

        public ChecklistPicture getCi() {
            return ci;
        }

        public void setCi(ChecklistPicture ci) {
            this.ci = ci;
        }
    }

    /**
     * Reported when a download succeeds at the transport level but yields no usable body, or when
     * the server replies with a non-success status.
     */
    public static class ResponseNotSuccessfulException extends Exception {
    }

    /**
     * Reported when a download arrives but FileUtils could not write it to disk.
     */
    public static class FileNotSavedException extends Exception {
    }

    /**
     * Callback pair used by the newer calls in place of OnTaskDone. Some callers here pass a
     * Boolean or a null list to onSuccess for an unsuccessful response.
     */
    public interface ResponseInteraction<T> {
        void onFailure(Throwable e);

        void onSuccess(T response);
    }

    /**
     * Downloads a document's PDF with Volley into the app-private "documents" folder, under a new
     * name. It stores that name on both the Realm row and the passed doc, then deletes the old
     * file. Example: name "A/B" becomes "A_B_<random uuid>.pdf". A null response leaves everything
     * unchanged with no callback. If the Document row is not in Realm, the transaction throws and
     * the error is reported.
     */
    public static void downloadDocument(@NonNull final Document doc, final Document.OnDownloadDone onDownloadDone) {

        // The earlier copy is deleted only once the new one is stored.
        final String oldFileName = doc.getFileName();
        Timber.d("target.getUrl() = " + doc.getUrl() + ", target.getName() = " + doc.getName());
        Uri uri = Uri.parse(doc.getUrl());
        // "/" is replaced so the document name cannot create subfolders, and the random uuid keeps
        // names from colliding.
        String pdfName = doc.getName().replace("/", "_") + "_" + UUID.randomUUID().toString() + ".pdf";
        ContextWrapper cw = new ContextWrapper(App.getAppContext());
        File dir = cw.getDir("documents", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String url = uri.toString();
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                response -> {
                    if (response != null) {
                        try {
                            Timber.i("--- downloadDocument response: " + response.toString());
                            Timber.i("--- downloadDocument url: " + url);
                            File pdf = new File(dir, pdfName);
                            FileOutputStream fileOutputStream = new FileOutputStream(pdf.getPath());
                            try {
                                fileOutputStream.write(response);
                            } finally {
                                // The stream is closed in finally so a failed write still releases
                                // the file handle.
                                fileOutputStream.close();
                            }

                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(r -> {
                                Document document = realm.where(Document.class).equalTo("id", doc.getId()).findFirst();
                                document.setFileName(pdfName);
                                // The passed doc is updated too, so the caller's object shows the
                                // new file name without a fresh query.
                                doc.setFileName(pdfName);
                                r.insertOrUpdate(document);
                            });
                            realm.close();
                            if (oldFileName != null) {
                                // The old file is deleted only after the new name is committed, so
                                // a failure earlier leaves the previous copy usable.
                                new File(dir, oldFileName).delete();
                            }

                            Log.d("File", "exists? " + pdf.exists());
                            Log.d("File", "file? " + pdf.isFile());
                            onDownloadDone.onDownloadDone(null);
                            Toast.makeText(App.getAppContext(), R.string.file_download_complete, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                            onDownloadDone.onDownloadDone(e);
                        }

                    }
                }, error -> {
            error.printStackTrace();
            onDownloadDone.onDownloadDone(error);
        }, null);
        // This queue comes from getRequestQueueHurlStack rather than the default queue used
        // elsewhere.
        RequestQueue requestQueue = VolleyManager.getRequestQueueHurlStack();
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    @Deprecated
    public static void login(final String email, String password, @NonNull final User.OnLoginDone onLoginDone) {
        String url = AppConstants.getApiLogin();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        ASJsonObjectRequest request = new ASJsonObjectRequest(url, new JSONObject(params), response -> {
                    try {
                        ManagerSharedPreferences.setToken(response.getString("authentication_token"));

                        ManagerSharedPreferences.setUserEmail(email);

                        boolean cloneDate = true;
                        boolean clonePeople = true;
                        boolean clonePictures = true;
                        boolean cloneStatus = true;
                        boolean savePhotos = true;

                        ManagerSharedPreferences.setCloneDate(cloneDate);
                        ManagerSharedPreferences.setClonePeople(clonePeople);
                        ManagerSharedPreferences.setClonePictures(clonePictures);
                        ManagerSharedPreferences.setCloneStatus(cloneStatus);
                        ManagerSharedPreferences.setSavePhotos(savePhotos);

                        onLoginDone.onLoginDone();
                    } catch (JSONException e) {
                        Timber.e(e);
                        onLoginDone.onLoginFail(e.getLocalizedMessage());
                    }
                },
                error -> {
                    Log.d("Error Call", String.valueOf(error));

                    onLoginDone.onLoginFail(error.getLocalizedMessage());
                });
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Logs in through Retrofit. A body with status true stores the token and email through
     * User.logIn and reports success. status false reports the server's message, and a transport
     * failure reports a generic localized message. When the body is null, as with a non-2xx reply,
     * neither callback runs.
     */
    public static void login(final LoginRequest loginRequest, @NonNull final User.OnLoginDone onLoginDone) {
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        Call<LoginResponse> call = apiService.doLogin(loginRequest);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.body() != null) {
                    if (response.body().isStatus()) {

                        User.logIn(response.body().getAuthenticationToken(),
                                loginRequest.getEmail());
                        onLoginDone.onLoginDone();
                    } else {
                        onLoginDone.onLoginFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                onLoginDone.onLoginFail(App.getAppContext().getString(R.string.oops_something_went_wrong));
            }
        });
    }

    /**
     * Sends the device id, platform and model with the given token, without waiting on the result.
     * The outcome is only logged, and nothing calls back to the caller.
     */
    public static void sendDeviceInfo(String token, Context context) {
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        DeviceModel deviceModel = new DeviceModel(
                CommonUtils.getAndroidDeviceID(context),
                CommonUtils.getPlatformName(),
                CommonUtils.getModelName()
        );

        Call<DeviceResponse> call = apiService.sendDeviceInfo(new DeviceRequest(token, deviceModel));

        call.enqueue(new Callback<DeviceResponse>() {
            @Override
            public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {
                if (response.isSuccessful()) {
                    Timber.i("device info sent");
                } else {
                    Timber.e("device info sent error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<DeviceResponse> call, Throwable t) {
                Timber.e("device info sent error");
                Timber.e(t);
            }
        });
    }

    @Deprecated
    public static void downloadAndShowReport(String url, Activity activity) {
        Uri ur = Uri.parse(url);
        String pdfName = UUID.randomUUID().toString() + ".pdf";
        ContextWrapper cw = new ContextWrapper(App.getAppContext());
        File dir = cw.getDir("reports", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // A plain string replace turns http into https, so the download always asks for the secure
        // scheme.
        String ur1 = ur.toString().replace("http://", "https://");

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(true);
        progressDialog.show();

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, ur1,
                response -> {
                    progressDialog.dismiss();

                    if (response != null) {

                        try {
                            File pdf = new File(dir, pdfName);
                            FileOutputStream fileOutputStream = new FileOutputStream(pdf.getPath());
                            fileOutputStream.write(response);
                            fileOutputStream.close();

                            Log.d("File", "exists? " + pdf.exists());
                            Log.d("File", "file? " + pdf.isFile());
                            Toast toast = Toast.makeText(App.getAppContext(), R.string.file_download_complete, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 25, 400);
                            toast.show();

                            // An empty list of editable annotation types keeps the viewer from
                            // editing annotations.
                            ArrayList<AnnotationType> annotationTypes = new ArrayList<>();


                            PdfActivityConfiguration config = new PdfActivityConfiguration.Builder(App.getAppContext())
                                    .editableAnnotationTypes(annotationTypes)
                                    .layout(R.layout.activity_custom_pdf)
                                    .build();

                            Uri u = Uri.fromFile(pdf);

                            Intent intent = PdfActivityIntentBuilder.fromUri(App.getAppContext(), u)
                                    .configuration(config)
                                    .activityClass(CustomPDFActivity.class)
                                    .build();
                            intent.putExtra("view_mode", true);
                            activity.startActivity(intent);

                        } catch (Exception e) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                            Toast toast = Toast.makeText(App.getAppContext(), R.string.failed_to_download_file, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 25, 400);
                            toast.show();
                        }

                    }
                }, error -> {
            progressDialog.dismiss();
            error.printStackTrace();

            Toast toast = Toast.makeText(App.getAppContext(), R.string.failed_to_download_file, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }, null);
        RequestQueue requestQueue = VolleyManager.getRequestQueueHurlStack();
        VolleyManager.addTimeoutToRequestQueue(request);
        requestQueue.add(request);
    }

    /**
     * Downloads a report PDF through Retrofit into the app-private "reports" folder under a random
     * name. It reports the file's Uri on success. An empty url or null context fails at once with
     * a bare Throwable. A write error, a null body or a transport error reports a failure. The url
     * goes over https by the same string replace as downloadAndShowReport.
     */
    public static void downloadReport(String url, Context context, @NonNull ResponseInteraction<Uri> responseInteraction) {
        if(TextUtils.isEmpty(url) || context == null) {
            responseInteraction.onFailure(new Throwable());
            return;
        }
        Uri ur = Uri.parse(url);
        String pdfName = UUID.randomUUID().toString() + ".pdf";

        ContextWrapper cw = new ContextWrapper(context);
        File dir = cw.getDir("reports", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String ur1 = ur.toString().replace("http://", "https://");

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        apiService.downloadFieldReportRx(ur1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseBody response) {
                        if (response != null) {
                            File pdf = new File(dir, pdfName);

                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(pdf.getPath());
                                // bytes() reads the whole report into memory before writing it in
                                // one call.
                                fileOutputStream.write(response.bytes());
                            } catch (IOException e) {
                                responseInteraction.onFailure(e);
                                return;
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        Timber.e(e);
                                    }
                                }
                            }
                            Uri u = Uri.fromFile(pdf);
                            responseInteraction.onSuccess(u);
                        } else {
                            responseInteraction.onFailure(new Exception());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        responseInteraction.onFailure(e);
                    }
                });
    }

    /**
     * Fetches one visit with its images, using the server visitId of the local visit with this
     * uuid. It writes the visit into Realm through Visit.jsonToRealm under the stored site, in one
     * transaction. A non-2xx reply reports onSuccess(false). If the visit is not stored locally,
     * the method returns without any callback.
     */
    public static void loadSingleVisit(final long siteId, final String visitUuid, final ResponseInteraction<Boolean> interaction, boolean isneedParse) {
        final Realm[] realmArray = {Realm.getDefaultInstance()};
        Visit visit = realmArray[0].where(Visit.class).equalTo("uuid", visitUuid).findFirst();
        if (visit == null) {
            realmArray[0].close();
            return;
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        // The token, a fixed version string and the platform name go with every call as arguments;
        // this call does not use the URL query helper from AppConstants.
        Call<ResponseBody> visitRequest = apiService.loadSingleVisitWithImages(siteId, visit.getVisitId(), ManagerSharedPreferences.getToken(), "1.32", "android");
        visitRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        Timber.i("body: " + body);
                        JSONObject visit = new JSONObject(body)
                                .getJSONObject("visit");
                        if (realmArray[0].isClosed()) {
                            realmArray[0] = Realm.getDefaultInstance();
                        }

                        // The site may be missing locally, and jsonToRealm then receives null for
                        // it.
                        Site site = realmArray[0].where(Site.class).equalTo("siteId", siteId).findFirst();
                        realmArray[0].beginTransaction();
                        Visit.jsonToRealm(visit, realmArray[0], site, isneedParse);
                        realmArray[0].commitTransaction();
                        interaction.onSuccess(true);
                    } catch (JSONException | IOException e) {
                        // A parse or read error ends the write unsaved and is reported as a failure.
                        Timber.e(e);
                        if (realmArray[0].isInTransaction()) {
                            realmArray[0].cancelTransaction();
                        }
                        interaction.onFailure(e);
                    }
                } else {
                    interaction.onSuccess(false);
                }
                realmArray[0].close();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t);
                realmArray[0].close();
                interaction.onFailure(t);
            }
        });
    }

    /**
     * Loads the signed report list for a server visit id. A non-2xx reply is reported as
     * onSuccess(null) rather than a failure, so callers must accept a null list.
     */
    public static void loadSignedReports(long visitId, final ResponseInteraction<List<SignedReportItem>> responseInteraction) {
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);
        Call<List<SignedReportItem>> call = apiService.loadSignedReportsList(visitId, ManagerSharedPreferences.getToken());
        call.enqueue(new Callback<List<SignedReportItem>>() {
            @Override
            public void onResponse(Call<List<SignedReportItem>> call, Response<List<SignedReportItem>> response) {
                if (response.isSuccessful()) {
                    responseInteraction.onSuccess(response.body());
                } else {
                    responseInteraction.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<List<SignedReportItem>> call, Throwable t) {
                responseInteraction.onFailure(t);
            }
        });
    }

    /**
     * Uploads a PDF from the app's external files folder as the signed report of a visit. The part
     * uses FORM_DATA_PDF_REPORT_NAME and always carries ONLINE_REPORT_TMP_PATH as its file name. A
     * missing file fails before any request. Only a 2xx reply counts as success.
     */
    public static void uploadSignedPdf(Context context, String dataPath, long visitId, ResponseInteraction<Boolean> responseInteraction) {
        File file = new File(context.getExternalFilesDir(null) + File.separator + dataPath);
        if (!file.exists()) {
            responseInteraction.onFailure(new FileNotFoundException("File not exist"));
            return;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData(FORM_DATA_PDF_REPORT_NAME, ONLINE_REPORT_TMP_PATH, requestFile);

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        Call<ResponseBody> call = apiService.uploadSignedReport(visitId, ManagerSharedPreferences.getToken(), body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    responseInteraction.onSuccess(true);
                } else {
                    responseInteraction.onFailure(new ResponseNotSuccessfulException());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                responseInteraction.onFailure(t);
            }
        });
    }

    /**
     * Downloads a PDF from an absolute url and saves it through FileUtils.saveFileToFS under
     * fileName. It reports true only when both the request and the save succeed. A failed save and
     * a non-2xx reply each report their own typed exception.
     */
    public static void downloadPdfFile(String url, final String fileName, ResponseInteraction<Boolean> responseInteraction) {
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client apiService = serviceGenerator.createService(Client.class);

        // null is passed as the second argument of downloadPdfReport.
        Call<ResponseBody> call = apiService.downloadPdfReport(url, null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (FileUtils.saveFileToFS(response.body(), fileName)) {
                        responseInteraction.onSuccess(true);
                    } else {
                        responseInteraction.onFailure(new FileNotSavedException());
                    }
                } else {
                    responseInteraction.onFailure(new ResponseNotSuccessfulException());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                responseInteraction.onFailure(t);
            }
        });
    }

    @Deprecated
    public static void logEventOld(String payload) {
        RequestQueue requestQueue = VolleyManager.getRequestQueue();
        String requestUrl = null;
        try {
            // UTF-8 is always supported on the platform, so the catch path cannot run in practice.
            requestUrl = AppConstants.getLoggerSyncAddress(URLEncoder.encode(payload, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = requestUrl + "&" + AppConstants.getUrlQueryForPlatformAndVersionAndSyncId();
        Timber.i(url);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {

        }, error -> {

        });

        requestQueue.add(request);
    }

    public static void logEvent(String payload) {
    }
}
