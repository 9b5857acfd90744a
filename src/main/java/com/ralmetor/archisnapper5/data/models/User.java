/*
 * Static helpers keep the signed-in user's session in shared preferences and wipe it again.
 * `logIn` stores the token and email and switches on the clone and save-photo flags.
 * `saveUserSettings` records the id, the name and optionally the language and server flags.
 * `logout` clears the stored session and every sync marker, clears old checklist pictures through
 * each stored `Site`, then deletes every object in the default Realm. `deleteData` and
 * `deleteGalleryImages` remove files on disk separately and only log failures.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelperImpl;
import com.ralmetor.archisnapper5.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

import timber.log.Timber;

public class User {

    /**
     * The `Site` loop must run before `deleteAll`, because afterwards no `Site` records remain to
     * reach their checklist pictures.
     */
    public static void logout() {

        ManagerSharedPreferences.setUserEmail(null);
        ManagerSharedPreferences.setToken(null);
        ManagerSharedPreferences.clearUserId();
        ManagerSharedPreferences.clearUserName();
        ManagerSharedPreferences.setServerMode(null);
        ManagerSharedPreferences.clearLastSyncDate();
        ManagerSharedPreferences.clearLastSyncDateContactTypes();
        ManagerSharedPreferences.clearLastSyncDateCategories();
        ManagerSharedPreferences.clearLastSyncDateContacts();
        ManagerSharedPreferences.clearLastSyncDateSites();
        ManagerSharedPreferences.clearLastSyncDateChecklists();
        ManagerSharedPreferences.clearLastSyncDateRemarkTemplates();
        ManagerSharedPreferences.clearLastSyncDateSiteSummaries();
        ManagerSharedPreferences.clearLastSyncDateChecklistSummaries();
        ManagerSharedPreferences.clearLastSyncDateContactSummaries();
        ManagerSharedPreferences.clearSyncIdKey();
        // Each call builds a new helper over the default shared preferences to clear a flag kept
        // outside `ManagerSharedPreferences`.
        new KpreferencesHelperImpl(PreferenceManager.getDefaultSharedPreferences(App.getAppContext())).clearUpdatedSince();
        new KpreferencesHelperImpl(PreferenceManager.getDefaultSharedPreferences(App.getAppContext())).clearFirstTimeSync();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Site> sites = realm.where(Site.class).findAll();

        for (int i=0; i < sites.size(); i++) {
            sites.get(i).clearOldChecklistPictures();
        }
        realm.executeTransaction(r -> {
            r.deleteAll();
        });
        realm.close();
    }
    /**
     * Deletes the cache directory and the private documents, pictures and reports directories. An
     * exception from any step skips the remaining deletions and is only logged.
     */
    public static void deleteData(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            ContextWrapper cw = new ContextWrapper(context);
            File fileDir = cw.getDir("documents", Context.MODE_PRIVATE);
            File pictureDir = cw.getDir("pictures", Context.MODE_PRIVATE);
            File pictureReportDir = cw.getDir("reports", Context.MODE_PRIVATE);

            FileUtils.deleteDir(cacheDir);
            FileUtils.deleteDir(fileDir);
            FileUtils.deleteDir(pictureDir);
            FileUtils.deleteDir(pictureReportDir);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void deleteGalleryImages() {
        try {
            // The folder is resolved under the external storage root, not the app's private
            // storage, so it is untouched by `deleteData`.
            String galleryImageDir = Environment.getExternalStorageDirectory().toString() + "/SafetySnapper";
            FileUtils.deleteDir(new File(galleryImageDir));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Sets only the token, the email and the default flags; the user id and name are stored
     * separately through `saveUserSettings`.
     */
    public static void logIn(String token, String email) {
        ManagerSharedPreferences.setToken(token);
        ManagerSharedPreferences.setUserEmail(email);
        ManagerSharedPreferences.setCloneDate(true);
        ManagerSharedPreferences.setClonePeople(true);
        ManagerSharedPreferences.setClonePictures(true);
        ManagerSharedPreferences.setCloneStatus(true);
        ManagerSharedPreferences.setSavePhotos(true);
    }

    public static void saveUserSettings(long id, String name) {
        ManagerSharedPreferences.setUserId(id);
        ManagerSharedPreferences.setUserName(name);
    }

    /**
     * A null `isSoftDelete` or `isCheckinAtWork` leaves the stored flag unchanged, while id, name
     * and language are always overwritten.
     */
    public static void saveUserSettings(long id, String name, String lang, Boolean isSoftDelete, Boolean isCheckinAtWork) {
        ManagerSharedPreferences.setUserId(id);
        ManagerSharedPreferences.setUserName(name);
        Timber.i("--- onLoginSuccess settingsResponse    isSoftDelete: " + isSoftDelete);
        Timber.e("--- onLoginSuccess settingsResponse isCheckinAtWork: " + isCheckinAtWork);
        if (isSoftDelete != null) {
            ManagerSharedPreferences.setSoftDelete(isSoftDelete);
        }
        if (isCheckinAtWork != null) {
            ManagerSharedPreferences.setCheckinAtWork(isCheckinAtWork);
        }
        // The change flag must be computed before `setUserLang` overwrites the old value. For
        // example, a stored "en" and a new "fr" give true; "en" and "en" give false.
        ManagerSharedPreferences.setUserChangeLangSync(!ManagerSharedPreferences.getUserLang().equals(lang));
        ManagerSharedPreferences.setUserLang(lang);
    }

    public static boolean isUserIdAndNameAvailable( ) {
        String name = ManagerSharedPreferences.getUserName();
        long id = ManagerSharedPreferences.getUserId();

        // Both checks must pass. For example, name "Ann" with id 0 gives false, and an empty name
        // with id 5 also gives false.
        return !TextUtils.isEmpty(name) && id > 0;
    }

    /**
     * Login callback with one success path and one failure path that carries an error message.
     */
    public interface OnLoginDone {
        void onLoginDone();

        void onLoginFail(String error);
    }
}
