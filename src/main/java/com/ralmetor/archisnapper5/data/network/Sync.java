/*
 * Runs a full sync as a fixed chain of asynchronous steps. Local changes (contacts, reports,
 * observations, pictures, notes) are pushed through ApiHelperImpl, then each server collection is
 * pulled page by page into Realm by the reflective sync method, with a last-sync timestamp
 * recorded after each collection. Each step receives a done callback, and AsyncTaskChain moves on
 * when that callback fires; the onError handler forwards a failure to the caller's OnSyncDone.
 * Every model class pulled by sync must expose static getSyncPath, hasPaginatedSync,
 * jsonToRealm(JSONObject, Realm) and clearObjects(ArrayList, Realm), and the static mapVisit
 * carries data into the step that links visits to projects.
 */
package com.ralmetor.archisnapper5.data.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.ContactDetailType;
import com.ralmetor.archisnapper5.data.models.RemarkTemplate;
import com.ralmetor.archisnapper5.data.models.Section;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain;
import com.ralmetor.archisnapper5.helpers.Logger;
import com.ralmetor.archisnapper5.utils.ASJsonArrayRequest;
import com.ralmetor.archisnapper5.utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Sync {
    public final static int ITEM_LIMIT_SYNC = 140;
    public final static int ITEM_LIMIT_SYNC_CONTACT_DETAIL = 100;

    /**
     * Callback for the end of a sync run: it gets null on success and the failure from the chain's
     * error path otherwise.
     */
    public interface OnSyncDone {
        void onSyncDone(Exception e);
    }

    public Sync() {

    }

    public static List<String> contactDetailClearIds;
    public static List<JSONObject> contactDetailJsonList;

    public static List<String> contactSiteClearIds;
    /**
     * Process-wide map that the step after the Site download hands to Site.setVisitsToProjects;
     * that step sets it back to null.
     */
    public static HashMap<String, String> mapVisit;

    /**
     * siteId is passed only to the upload steps, while the download steps fetch whole collections.
     * The progress dialog is updated inside the steps, and the one step that works on its own
     * thread posts done back to the main looper before the chain continues.
     */
    public static void start(final Integer siteId, final Context context, final
    ProgressDialog progressDialog, final OnSyncDone onSyncDone) {
        Log.d("Sync", "==> Started Sync!");
        RequestQueue requestQueue = VolleyManager.getRequestQueue();

        // A new sync id key is created before any request is made; every download URL built by
        // sync then appends the query from getUrlQueryForPlatformAndVersionAndSyncId.
        ManagerSharedPreferences.createNewSyncIdKey();

        AsyncTaskChain chain = new AsyncTaskChain();

        // The first step refreshes user settings before any upload or download.
        chain.doNext(done -> {

            progressDialog.setMessage(context.getString(R.string.sync_in_progress));
            Logger.log("[A] Sync: starting refresh Settings!!!");
            ApiHelperImpl.getUserSetting(done);

        }).doNext(done -> {

            progressDialog.setMessage(context.getString(R.string.uploading_contacts));

            Logger.log("[A] Sync: starting ContactDetail upload (if any)");
            ApiHelperImpl.uploadNewContactDetailNew(siteId, context, 
            progressDialog, done);

        }).doNext(done -> {

            progressDialog.setMessage(        context.getString(R.string.migrating_old_observations)
            );

            ApiHelperImpl.migrateOldObservationsForAllSites(context, progressDialog, 
            done);

        }).doNext(done -> {

            progressDialog.setMessage(
                        context.getString(R.string.uploading_reports)
            );

            ApiHelperImpl.uploadNewVisitv6(siteId, context, progressDialog, done);

        }).doNext(done -> {

            progressDialog.setMessage(
                        context.getString(R.string.uploading_reports_observations)
            );

            ApiHelperImpl.uploadNewVisitChecklistv6(siteId, context, progressDialog, 
            done);

        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string.uploading_observations));

            Logger.log("[A] Sync: starting Observations updates (if any)");
            ApiHelperImpl.updateSiteChecklistsV6(siteId, context, progressDialog, done);

        }).doNext(done -> {
            progressDialog.setMessage(
                        context.getString(R.string.downloading_observation_pictures_for_further_uploading)
            );

            Logger.log("[A] Sync: downloading cloned (unsaved) checklistPicture files (if any)");

            ApiHelperImpl.downloadNotSavedClonedChecklistPictures(siteId, context, 
            progressDialog, done);
        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string.uploading_images));

            Logger.log("[A] Sync: starting Checklist Image upload (if any)");
            ApiHelperImpl.uploadNewChecklistPictureNew(siteId, context, progressDialog, 
            done);

        }).doNext(done -> {

            Logger.log("[A] Sync: starting VisitImage upload (if any)");
            ApiHelperImpl.uploadNewVisitPictureNew(siteId, context, progressDialog, done)
            ;

        }).doNext(done -> {

            Logger.log("[A] Sync: starting SiteImage upload (if any)");
            ApiHelperImpl.uploadNewSitePictureNew(siteId, context, progressDialog, done)
            ;

        }).doNext(done -> {

            progressDialog.setMessage(context.getString(R.string.uploading_internal_notes
            ));

            Logger.log("[A] Sync: starting SiteNote upload (if any)");
            ApiHelperImpl.uploadNewSiteNoteNew(siteId, context, progressDialog, done);
        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string
                    .downloading_contact_detail_types));

            Logger.log("[A] Sync: starting Contact Detail Type sync");

            // cleanByParam "uuid" makes sync collect the uuid of every downloaded item and pass
            // that list to ContactDetailType.clearObjects.
            sync(context, ContactDetailType.class, 1, "uuid", progressDialog, 
            "Contact Detail Types", requestQueue, done);

        }).doNext(done -> {
            // The timestamp is recorded as its own step, so it is written only once the download
            // step has called done.
            ManagerSharedPreferences.updateLastSyncDateContactTypes();
            done.onTaskDone(null);
        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string.downloading_categories
            ));

            Logger.log("[A] Sync: starting Category");

            // Every local Category row is deleted before the first page is requested, so the table
            // holds only what this download writes.
            removeAllCategories();

            sync(context, Category.class, 1, "uuid", progressDialog, "Categories", 
            requestQueue, done);

        }).doNext(done -> {
            Timber.e("--- category category end: ");
            ManagerSharedPreferences.updateLastSyncDateCategories();
            done.onTaskDone(null);

        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string.downloading_projects));

            Logger.log("[A] Sync: starting Site");

            // An empty cleanByParam matches neither "uuid" nor "id", so sync never calls
            // clearObjects for sites.
            sync(context, Site.class, 1, "", progressDialog, "Projects", requestQueue, 
            done);

        }).doNext(done -> {

            progressDialog.setMessage("Set Projects Visits to sites");
            // mapVisit is set to null as soon as this call returns, so the map does not carry into
            // the next run.
            Site.setVisitsToProjects(mapVisit, done);
            mapVisit = null;

        }).doNext(done -> {

            ManagerSharedPreferences.updateLastSyncDateSites();
            done.onTaskDone(null);

        }).doNext(done -> {
            progressDialog.setMessage(context.getString(R.string.downloading_contact_details
            ));

            Logger.log("[A] Sync: starting Contact");

            sync(context, ContactDetail.class, 1, "", progressDialog, "Contact Details", 
            requestQueue, done);

        }).doNext(done -> {
            ContactDetail.parseContactDetailsToRealm(done);
            done.onTaskDone(null);

        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateContacts();
            done.onTaskDone(null);

        }).doNext(done -> {
            progressDialog.setMessage(
                        context.getString(R.string.downloading_checklists)
            );

            Logger.log("[A] Sync: starting Checklist");

            // Drops Section rows before the checklists are downloaded again.
            removeAllSections();

            sync(context, Checklist.class, 1, "", progressDialog, "Checklists", 
            requestQueue, done);

        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateChecklists();
            done.onTaskDone(null);

        }).doNext(done -> {

            progressDialog.setMessage(
                        context.getString(R.string.downloading_remark_templates)
            );

            Logger.log("[A] Sync: starting Observation Templates");

            // The progress label for this collection comes from a string resource rather than a
            // literal.
            sync(context, RemarkTemplate.class, 1, "uuid", progressDialog, 
            context.getString(R.string.observation_templates), requestQueue, done);

        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateRemarkTemplates();
            done.onTaskDone(null);
        }).doNext(done -> {
            progressDialog.setMessage(
                        context.getString(R.string.downloading_project_summaries)
            );

            Logger.log("[A] Sync: starting Site Summary");

            ApiHelperImpl.syncSummarySite(context, progressDialog, done);
        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateSiteSummaries();
            done.onTaskDone(null);
        }).doNext(done -> {

            progressDialog.setMessage(context.getString(R.string.download_contact_summaries));

            Logger.log("[A] Sync: starting Contact Detail Summary");

            ApiHelperImpl.syncSummaryContactDetail(context, done);
        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateContactSummaries();
            done.onTaskDone(null);
        }).doNext(done -> {

            progressDialog.setMessage(
                        context.getString(R.string.downloading_checklist_summaries)
            );

            Logger.log("[A] Sync: starting Checklist Summary");

            ApiHelperImpl.syncSummaryCheckList(done);
        }).doNext(done -> {
            ManagerSharedPreferences.updateLastSyncDateChecklistSummaries();
            done.onTaskDone(null);
        }).doNext(done -> {
            // Walks every Site on a new thread with its own Realm instance, because Realm
            // instances are confined to the thread that opened them. The instance is closed there,
            // and done is posted to the main looper so the next step runs on the UI thread.
            new Thread(() -> {

                Realm realm = Realm.getDefaultInstance();
                Logger.log("[A] Sync: clearing old ChecklistItem images");

                RealmResults<Site> temp = realm.where(Site.class).findAll();
                for (int i = 0; i < temp.size(); i++) {
                    Site s = temp.get(i);
                    s.clearOldChecklistPictures();
                }

                realm.close();
                new Handler(Looper.getMainLooper()).post(() -> {
                    done.onTaskDone(null);
                });

            }).start();

        }).doNext(done -> {
            // Gathers every ChecklistPicture with a non-null imagePath into a plain list and hands
            // it to getPictureUpdates together with this realm, which the managed objects in the
            // list still belong to.
            Realm realm = Realm.getDefaultInstance();
            Logger.log("[A] Sync: clearing old ChecklistItem images");

            ArrayList<ChecklistPicture> temp = new ArrayList<>();
            RealmResults<ChecklistPicture> temp2 =
                    realm.where(ChecklistPicture.class).isNotNull("imagePath").findAll();
            temp.addAll(temp2.subList(0, temp2.size()));
            ChecklistPicture.getPictureUpdates(temp, realm, done);
        }).onError((e) -> {
            // Reached when a step reports an error; the failure is logged and passed to the
            // caller.
            Log.d("Sync", "sync error!");
            Logger.log("[A] Sync: failed! " + e);

            onSyncDone.onSyncDone(e);

        }).onSuccess(() -> {
            Log.d("Sync", "==> Completed Sync!");
            Logger.log("[A] Sync: Finished!");

            // On success the global sync date is stored and every site is marked uploaded. The
            // caller is notified before device info is sent and before notes without relationships
            // are removed, so those last two calls do not delay OnSyncDone.
            ManagerSharedPreferences.updateLastSyncDate();
            setAllSitesUploaded();
            onSyncDone.onSyncDone(null);

            ApiHelperImpl.sendDeviceInfo(ManagerSharedPreferences.getToken(), context);

            // delete all the notes that are not attached to a remark
            ChecklistNote.removeNotesWithoutRelationships();

        }).start();
    }

    /*
        remove all checklist section to be updated
     */
    private static void removeAllSections() {
        // Takes detached copies of every Checklist before the delete. copyFromRealm copies the
        // linked Sections too, so writing the copies back with copyToRealmOrUpdate restores the
        // sections a checklist still references. The net effect is that only Section rows not
        // linked from any checklist are gone after the transaction.
        Realm sectionRealm = Realm.getDefaultInstance();
        sectionRealm.executeTransaction(realm -> {
            List<Checklist> checklists = sectionRealm.where(Checklist.class)
                    .findAll();
            List<Checklist> tempChecklists = new ArrayList<>();

            for (Checklist c : checklists) {
                c.getSections();
                tempChecklists.add(sectionRealm.copyFromRealm(c));
            }

            // delete all
            sectionRealm.delete(Section.class);
            sectionRealm.copyToRealmOrUpdate(tempChecklists);
        });

        sectionRealm.close();
    }

    /*
        remove all categories to be updated
     */
    private static void removeAllCategories() {
        // Deletes every Category row in a single transaction.
        Realm categoryRealm = Realm.getDefaultInstance();

        categoryRealm.executeTransaction(realm -> {
            // delete all
            categoryRealm.delete(Category.class);
        });
        categoryRealm.close();
    }

    /**
     * Sets uploaded to true on every Site that is still flagged false, in a single transaction.
     */
    private static void setAllSitesUploaded() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Site> sites = realm.where(Site.class).
                equalTo("uploaded", false).
                findAll();
        realm.executeTransaction(realm1 -> {
            for (Site s : sites) {
                s.setUploaded(true);
            }
        });

        realm.close();
    }

    /**
     * Downloads one page of className's collection and stores it in Realm, then either requests
     * the next page or calls done. The first call passes page 1, and later pages come only from
     * the recursive call in the response handler. The list endpoint comes from the class's static
     * getSyncPath and the paging flag from its static hasPaginatedSync.
     */
    public static void sync(final Context ctx,
                            final Class<?> className,
                            final int page,
                            final String cleanByParam,
                            final ProgressDialog dialog, final String syncSctring,
                            final RequestQueue reqQ,
                            final AsyncTaskChain.OnTaskDone done) {

        Log.d("Sync", "==> Started syncing " + className.getSimpleName() + ", page #" + 
        String.valueOf(page));

        String path = null;
        boolean paginated = false;

        try {
            path = (String) className
                    .getMethod("getSyncPath")
                    .invoke(null);
        } catch (IllegalAccessException
                | InvocationTargetException
                | NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            paginated = (Boolean) className
                    .getMethod("hasPaginatedSync")
                    .invoke(null);
        } catch (IllegalAccessException
                | InvocationTargetException
                | NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Parameters are joined with '&', so the sync path must already carry a query string. For
        // example, page 3 of a paginated class gets "&page=3" and then the platform, version and
        // sync-id query.
        if (paginated) {
            dialog.setMessage("Downloading " + syncSctring + ", page " + String.valueOf
            (page));
            path += "&page=" + String.valueOf(page);
        }

        path += "&" + AppConstants.getUrlQueryForPlatformAndVersionAndSyncId();

        Timber.i("SERVER " + path);

        Calendar calendar = GregorianCalendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  // gets hour
        int minute = calendar.get(Calendar.MINUTE);      // gets minute
        int second = calendar.get(Calendar.SECOND);      // gets second

        // effectively final copy for use inside the response callback
        final boolean finalPaginated = paginated;


        // Volley delivers this listener on the main thread. AsyncTask.execute moves parsing and
        // writing onto the AsyncTask serial executor, so pages and collections are processed one
        // at a time off the UI thread.
        ASJsonArrayRequest req =
                new ASJsonArrayRequest(path,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(final JSONArray response) {
                                AsyncTask.execute(() -> {
                                    Timber.i("Start sync: " + className.getSimpleName());
                                    // The Realm is compacted before and after the work on pages 4,
                                    // 8, 12 and so on. Pages 1 to 3 are never compacted.
                                    if (page % 4 == 0) {
                                        RealmUtils.compressRealm();
                                        RealmUtils.showRealmGlobalInstances();
                                    }
                                    Realm realm = Realm.getDefaultInstance();
                                    List<String> uuids = new ArrayList<>();
                                    Log.d("SYNC", String.valueOf(realm.where
                                    (ContactDetail.class).count()));

                                    // For RemarkTemplate, the no-argument clearObjects runs on
                                    // every response before that response's items are parsed.
                                    if (className.getSimpleName().equals(RemarkTemplate
                                    .class.getSimpleName())) {

                                        RemarkTemplate.clearObjects();


                                    }

                                    Calendar calendar = GregorianCalendar.getInstance();
                                    int hour = calendar.get(Calendar.HOUR_OF_DAY);  // gets hour
                                    int minute = calendar.get(Calendar.MINUTE);      // gets minute
                                    int second = calendar.get(Calendar.SECOND);      // gets second

                                    List<Integer> ids = new ArrayList<Integer>();

                                    // Each element goes to the class's static jsonToRealm with a
                                    // null Realm argument. An element that throws is logged and
                                    // skipped, and the loop goes on with the rest of the page.
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            Class[] paramTypes = new Class[2];
                                            paramTypes[0] = JSONObject.class;
                                            paramTypes[1] = Realm.class;
                                            JSONObject json = response.getJSONObject(i);
                                            Timber.d("fatal -> response json = " + json);
                                            className
                                                    .getMethod("jsonToRealm", paramTypes)
                                                    .invoke(null, json, null);

                                            // Keys are collected only for the kind named by
                                            // cleanByParam: the uuid string when it is "uuid", the
                                            // integer id when it is "id", and nothing when it is
                                            // empty.
                                            if (json.has("uuid") &&
                                                    (json.getString("uuid") != null) &&
                                                    (cleanByParam.equals("uuid"))) {
                                                uuids.add(json.getString("uuid"));
                                            } else {
                                                if (json.has("id") && (cleanByParam
                                                .equals("id"))) {
                                                    ids.add(json.getInt("id"));
                                                }
                                            }

                                        } catch (NoSuchMethodException |
                                                JSONException e) {
                                            e.printStackTrace();
                                            Timber.d("fatal -> error in sync -> " + e
                                            .getMessage());
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                            Timber.d("fatal -> error in sync -> " + e
                                            .getMessage());
                                        } catch (InvocationTargetException e) {
                                            e.printStackTrace();
                                            Timber.d("fatal -> error in sync -> " + e
                                            .getMessage());
                                        }
                                    }

                                    try {

                                        Log.d("SYNC", String.valueOf(realm.where
                                        (ContactDetail.class).count()));
                                        // getMethod matches parameter types exactly, so
                                        // clearObjects must be declared with an ArrayList
                                        // parameter; List would not be found. The keys passed are
                                        // those of this page only. For example, a page of three
                                        // templates passes three uuids, and an empty last page
                                        // passes an empty list.
                                        Class[] cleanParams = new Class[2];
                                        cleanParams[0] = ArrayList.class;
                                        cleanParams[1] = Realm.class;

                                        if (cleanByParam.equals("uuid")) {
                                            className
                                                    .getMethod("clearObjects", 
                                                    cleanParams)
                                                    .invoke(null, uuids, null);
                                        } else {
                                            if (cleanByParam.equals("id")) {
                                                className
                                                        .getMethod("clearObjects",
                                                         cleanParams)
                                                        .invoke(null, ids, null);
                                            }

                                        }
                                        Log.d("SYNC", String.valueOf(realm.where
                                        (ContactDetail.class).count()));

                                    } catch (IllegalAccessException
                                            | NoSuchMethodException
                                            | InvocationTargetException e) {
                                        e.printStackTrace();
                                    }

                                    // The Realm is closed before the second compaction pass.
                                    realm.close();

                                    if (page % 4 == 0) {
                                        RealmUtils.compressRealm();
                                        RealmUtils.showRealmGlobalInstances();
                                    }
                                    Timber.i("End sync: " + className.getSimpleName());

                                    calendar = GregorianCalendar.getInstance();
                                    calendar.get(Calendar.HOUR_OF_DAY);
                                    calendar.get(Calendar.MINUTE);
                                    calendar.get(Calendar.SECOND);

                                    Handler mainHandler = new Handler(Looper.getMainLooper
                                    ());
                                    // The next step is chosen on the main thread. A paginated
                                    // class keeps requesting page + 1 while the last response had
                                    // items; for example, pages 1 and 2 with data and an empty
                                    // page 3 make three requests, and done fires after page 3. A
                                    // class that is not paginated makes a single request.
                                    mainHandler.post(() -> {
                                        if (finalPaginated && (response.length() > 0)) {
                                            sync(ctx,
                                                    className,
                                                    page + 1,
                                                    cleanByParam,
                                                    dialog,
                                                    syncSctring,
                                                    reqQ,
                                                    done);
                                        } else {
                                            Log.d("Sync", "==> Finished syncing " +
                                                    className.getSimpleName() + ", " +
                                                    "page #" + String.valueOf(page));
                                            done.onTaskDone(null);
                                        }
                                    });
                                });
                            }
                        },

                        new Response.ErrorListener() {
                            // The error is logged, using the message when there is one and
                            // otherwise the error's string form. The VolleyError is then passed to
                            // done. Pages stored before a failing page stay in Realm.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error.getMessage() != null) {
                                    Log.d("JSON", error.getMessage());
                                } else {
                                    if (String.valueOf(error) != null) {
                                        Log.d("JSON", String.valueOf(error));
                                    } else {
                                        Log.d("JSON", "Unexpected error");
                                    }
                                }
                                done.onTaskDone(error);
                            }
                        });

        // The retry policy must be set before the request is queued.
        VolleyManager.addTimeoutToRequestQueue(req);
        reqQ.add(req);
    }

    /**
     * Returns true only when a server mode is stored and equals "staging". A null mode gives
     * false.
     */
    public static boolean isStagingActive() {
        return (ManagerSharedPreferences.getServerMode() != null &&
                ManagerSharedPreferences.getServerMode()
                        .equals("staging"));
    }

    /**
     * Builds a pending-upload summary. Each non-zero count becomes one phrase, with an 's' added
     * only when the count exceeds 1. Phrases follow the fixed order of the if blocks below, not
     * the order of the parameters. For example, visitUpdates 2 and contactUpdates 1 give the
     * waiting_upload text followed by "2 reports, 1 contact".
     */
    public static String generateSyncMessage(Context context,
                                             long visitUpdates,
                                             long observationUpdates,
                                             long visitPictureUpdates,
                                             long checklistPictureUpdates,
                                             long sitePictureUpdates,
                                             long siteNoteUpdates,
                                             long contactUpdates,
                                             long observationsToDeleteCount,
                                             long checklistItemsUpdates) {

        List<String> sList = new ArrayList<>();
        char s = 's';

        if (visitUpdates > 0) {
            sList.add(visitUpdates + " report" + ((visitUpdates > 1) ? s : ""));
        }

        if (checklistItemsUpdates > 0) {
            sList.add(checklistItemsUpdates +
                    " report observation" +
                    ((checklistItemsUpdates > 1) ? s : ""));
        }

        if (visitPictureUpdates > 0) {
            sList.add(visitPictureUpdates + " report image" +
                    ((visitPictureUpdates > 1) ? s : ""));
        }

        if (observationUpdates > 0) {
            sList.add(observationUpdates + " observation" +
                    ((observationUpdates > 1) ? s : ""));
        }

        if (checklistPictureUpdates > 0) {
            sList.add(checklistPictureUpdates +
                    " observation image" +
                    ((checklistPictureUpdates > 1) ? s : ""));
        }

        if (sitePictureUpdates > 0) {
            sList.add(sitePictureUpdates + " internal project image" +
                    ((sitePictureUpdates > 1) ? s : ""));
        }

        if (siteNoteUpdates > 0) {
            sList.add(siteNoteUpdates + " project note" +
                    ((siteNoteUpdates > 1) ? s : ""));
        }

        if (contactUpdates > 0) {
            sList.add(contactUpdates + " contact" + ((contactUpdates > 1) ? s : ""));
        }

        if (observationsToDeleteCount > 0) {
            sList.add(observationsToDeleteCount + " observation" +
                    ((observationsToDeleteCount > 1) ? s : "") + " (deletion)");
        }

        // Phrases are joined with ", " and the trailing separator is cut off. With all counts zero
        // the builder stays empty and an empty string is returned, with no prefix.
        StringBuilder msg = new StringBuilder();
        for (String el : sList) {
            msg.append(el).append(", ");
        }
        if (msg.length() < 2) {
            return "";
        }

        return context.getString(R.string.waiting_upload) + msg.substring(0, msg.length()
         -2);
    }

    /**
     * Parses visits on the calling thread and only then calls done with null. Errors are caught
     * inside, so done never receives one from here.
     */
    public static void parseVisits(final AsyncTaskChain.OnTaskDone done) {
        parseVisitsAsync();
        done.onTaskDone(null);
    }

    /**
     * Runs on the calling thread inside a single transaction. For each site, every visit with a
     * uuid in the site's JSON string is written through Visit.jsonToRealm. Then that site's
     * uploaded visits whose uuid is absent from the JSON are deleted. For example, if site 7 lists
     * uuids a and b and holds uploaded visits a, b and c, only c is deleted. Visits not yet
     * uploaded are kept, and an empty array deletes every uploaded visit of the site.
     */
    private static void parseVisitsAsync() {
        Realm realm = Realm.getDefaultInstance();
        List<Site> sites = realm.where(Site.class).
                findAll();
        realm.executeTransaction(realm1 -> {
            for (Site site : sites) {
                Timber.i("--- parseVisitsAsync site: " + site.toString());
                try {
                    JSONArray visits = new JSONArray(site.getVisitsStringJson());
                    List<String> visitUuids = new ArrayList<>();
                    for (int j = 0; j < visits.length(); j++) {
                        JSONObject json = visits.getJSONObject(j);
                        if (json.has("uuid") && (json.getString("uuid") != null)) {
                            visitUuids.add(json.getString("uuid"));
                            Visit.jsonToRealm(json, realm1, site, false);
                        }
                    }
                    RealmQuery<Visit> visitsToDelete = realm1.where(Visit.class);
                    for (String uuid : visitUuids) {
                        visitsToDelete = visitsToDelete.notEqualTo("uuid", uuid);
                    }
                    visitsToDelete = visitsToDelete.equalTo("siteId", site.getId());
                    visitsToDelete = visitsToDelete.equalTo("uploaded", true);
                    visitsToDelete.findAll().deleteAllFromRealm();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        realm.close();
    }

}
