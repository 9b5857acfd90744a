/*
 * Central source of server addresses, request URLs and shared-preference key names for the app.
 * Every URL builder starts from `getDomain`, which picks the production or staging base from the
 * stored server mode. Most builders then append the stored auth token as a query parameter, so the
 * token and server mode must be saved through `ManagerSharedPreferences` before these URLs are
 * usable. The index builders also read a per-resource last sync date and add an `updated_since`
 * filter when one is stored, letting sync fetch only changed records. The remaining getters return
 * fixed keys, codes and date formats shared across the app.
 */
package com.ralmetor.archisnapper5.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralmetor.archisnapper5.App;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AppConstants {

    /**
     * `getDomain` compares the stored mode only against `SERVER_MODE_PRODUCTION`; any other stored
     * value, `staging` included, selects the staging base.
     */
    public static final String SERVER_MODE_STAGING      = "staging";
    public static final String SERVER_MODE_PRODUCTION   = "production";

    public static final int ADD_REMARK_REQUEST_CODE     = 5555;
    public static final int EDIT_REMARK_REQUEST_CODE    = 5556;

    public static final int PDF_MODE_SHOW   = 1;
    public static final int PDF_MODE_SELECT = 2;

    /**
     * Default base URLs, each ending in a slash so the relative paths below can be appended
     * directly; they are used only when the `archisnapper.server` system property is unset.
     */
    public final static String URL_PRODUCT  = "https://production-server.example/";
    public final static String URL_TEST     = "https://staging-server.example/";
    /**
     * Pattern for sync timestamps; `getSyncDateFormat` pairs it with UTC, so the `Z` field is
     * written as `+0000`.
     */
    public static final String TIME_STAMP   = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final int PDF_RESULT_CLOSE_PARENT_ACTIVITY    = 8001;

    /**
     * Public keys are read directly by other classes, while the private keys below are reachable
     * only through the matching getters at the end of this class.
     */
    public static final String PREFERENCES_SYNC_ID      = "sync_id";
    public static final String PREFERENCES_USER_ID      = "user_id";
    public static final String PREFERENCES_USER_NAME    = "user_name";
    public static final String PREFERENCES_COMPACT_FILTER   = "compact_filter";
    public static final String PREFERENCES_USER_SOFT_DELETE = "soft_delete";
    public static final String PREFERENCES_USER_LANGUAGE    = "user_language";
    public static final String PREFERENCES_USER_LANGUAGE_CHANGE_AFTER_SYNC  = "user_language_change";
    public static final String PREFERENCES_USER_CHECKIN_AT_WORK = "checkin_at_work";

    private static final String ERROR_MESSAGE           = "error";
    /**
     * Holds the same text as `CREATE_NEW_CONTACT_UUID`, so a comparison against either value
     * matches both.
     */
    private static final String CREATE_NEW_CONTACT_UUID = "new";
    private static final String CREATE_NEW_NOTE_UUID    = "new";
    private static final String REQUEST_PHOTO_FROM_CAMERA   = "947";
    private static final String REQUEST_PHOTO_FROM_LIBRARY  = "730";
    private static final String API_ENDPOINT    = "api/v6/";
    private static final String PREFERENCES                   = "appPreferences";
    private static final String PREFERENCES_SERVER_MODE       = "server_mode";
    private static final String PREFERENCES_AUTH_TOKEN        = "auth_token";
    private static final String PREFERENCES_USER_EMAIL        = "user_email";
    private static final String PREFERENCES_LAST_SYNC_DATE    = "last_sync_date";
    private static final String PREFERENCES_LAST_SYNC_DATE_SITES                = "last_sync_date_sites";
    private static final String PREFERENCES_LAST_SYNC_DATE_SUMMARY_SITES        = "last_sync_date_summ_sites";
    private static final String PREFERENCES_LAST_SYNC_DATE_CATEGORIES           = "last_sync_date_categories";
    private static final String PREFERENCES_LAST_SYNC_DATE_CHECKLISTS           = "last_sync_date_checklists";
    private static final String PREFERENCES_LAST_SYNC_DATE_SUMMARY_CHECKLISTS   = "last_sync_date_summ_checklists";
    private static final String PREFERENCES_LAST_SYNC_DATE_CONTACTS             = "last_sync_date_contacts";
    private static final String PREFERENCES_LAST_SYNC_DATE_SUMMARY_CONTACTS     = "last_sync_date_summ_contacts";
    private static final String PREFERENCES_LAST_SYNC_DATE_CONTACT_TYPES        = "last_sync_date_contact_types";
    private static final String PREFERENCES_LAST_SYNC_DATE_REMARK_TEMPLATES     = "last_sync_date_remarks";
    private static final String PREFERENCES_OBSERVATIONS_FILTERS                = "";
    private static final String PREFERENCES_SAVE_PHOTOS = "save_photos";
    private static final String PREFERENCES_PAINT_TOOL  = "paint_tool";
    private static final String PREFERENCES_PAINT_COLOR = "paint_color";
    private static final String PREFERENCES_PAINT_BRUSH_SIZE                    = "paint_brush_size";

    private static final String PREFERENCES_CLONE_STATUS            = "clone_status";
    private static final String PREFERENCES_CLONE_NOT_OK_STATUS     = "clone_nok_ok_status";
    private static final String PREFERENCES_CLONE_PEOPLE            = "clone_people";
    private static final String PREFERENCES_CLONE_DATE              = "clone_date";
    private static final String PREFERENCES_CLONE_PICTURES          = "clone_pictures";

    public static final double MIN_SCREEN_SIZE_FOR_PREVENT_FONT_SCALE    = 5.8;

    public static final int ITEM_LIMIT_SHOW_FOOTER_PROJECT_LIST = 1;
    public static final String DOCUMENTS_FOLDER = "documents";

    /**
     * Worked case: a stored mode of `production` with no system property gives `URL_PRODUCT`;
     * `staging` or any other value gives `URL_TEST`.
     */
    public static String getDomain() {
        return ManagerSharedPreferences.getServerMode().equals(SERVER_MODE_PRODUCTION) ? getUrlProduction() : getUrlStaging();
    }

    /**
     * Base for every api call: the chosen domain plus `API_ENDPOINT`, so `getApiLogin` resolves to
     * the domain followed by `api/v6/sessions/login`.
     */
    public static String getApiHost() {
        return getDomain() + getApiEndpoint();
    }

    /**
     * Builds a path under `phone/` directly on the domain rather than under the api endpoint, with
     * the token in the query.
     */
    public static String getCheckAtWorkUrl(String siteIdKey) {return getDomain() + "phone/sites/" + siteIdKey + "/checkin_at_works?auth_token=" + ManagerSharedPreferences.getToken();}

    /**
     * The token and site id are always added; `qr_data` is appended as a further parameter only
     * when it is non-null and non-empty, and it is inserted as given without URL encoding.
     */
    public static String getCheckAtWorkUrlV2(String siteIdKey, String qr_data) {
        String url = getDomain() + "api/v6/checkin_at_works/recent_checkins?auth_token=" + ManagerSharedPreferences.getToken() + "&site_id=" + siteIdKey;
        if(qr_data != null && !qr_data.isEmpty())
            url += "&qr_data=" + qr_data;
        return url;
    }

    public static String getApiLogin() {
        return getApiHost() + "sessions/login";
    }

    public static String getApiSiteIndex() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateSites();
        // Incremental sync: with a stored last sync date for sites, `updated_since` is added so
        // only changed sites are requested; with null, the full list is requested. The other index
        // and summary builders follow the same pattern, each with its own stored date.
        return lastSyncDate != null
                ? getApiHost() + "sites.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "sites.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiSiteSummary() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateSiteSummaries();
        return lastSyncDate != null
                ? getApiHost() + "sites/summary.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "sites/summary.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiCategoryIndex() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateCategories();
        return lastSyncDate != null
                ? getApiHost() + "categories.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "categories.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiChecklistIndex() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateChecklists();
        boolean lang_changed = ManagerSharedPreferences.getUserChangeLangSync();
        // The stored checklist date is ignored while the language-change flag is set, which forces
        // a full download; for example, a stored date with `lang_changed` true still yields the
        // URL without `updated_since`.
        return lastSyncDate != null && !lang_changed
                ? getApiHost() + "checklists.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "checklists.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiChecklistSummary() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateChecklistSummaries();
        return lastSyncDate != null
                ? getApiHost() + "checklists/summary.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "checklists/summary.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiContactDetailIndex() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateContacts();
        return lastSyncDate != null
                ? getApiHost() + "contact_details.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "contact_details.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiContactDetailSummary() {
        ManagerSharedPreferences.getLastSyncDateContactSummaries();
        return getApiHost() + "contact_details/summary.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiContactDetailTypeIndex() {
        String lastSyncDate = ManagerSharedPreferences.getLastSyncDateContactTypes();
        return lastSyncDate != null
                ? getApiHost() + "contact_detail_types.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "contact_detail_types.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getApiRemarkTemplateIndex() {
        final String lastSyncDate = ManagerSharedPreferences.getLastSyncDateRemarkTemplates();
        return lastSyncDate != null
                ? getApiHost() + "remark_templates.json?auth_token=" + ManagerSharedPreferences.getToken() + "&updated_since=" + lastSyncDate
                : getApiHost() + "remark_templates.json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    /**
     * These upload paths carry no token or query string; anything else the request needs is
     * supplied by the caller.
     */
    public static String getApiContactDetailUpload() {
        return getApiHost() + "contact_details";
    }

    /**
     * The site id is written in decimal: site 42 gives the api host followed by `sites/42`.
     */
    public static String getApiSiteNoteUpload(int siteID) {
        return getApiHost() + "sites/" + siteID;
    }

    public static String getApiVisitUpload(int siteID) {
        return getApiHost() + "sites/" + siteID + "/visits";
    }

    /**
     * Nests the visit under its site: site 3 and visit 7 give `sites/3/visits/7` after the api
     * host.
     */
    public static String getApiObservationUpload(int siteID, int visitID) {
        return  getApiHost() + "sites/" + siteID + "/visits/" + visitID;
    }

    public static String getApiChecklistPictureUpload() {
        return getApiHost() + "checklist_pictures";
    }

    public static String getApiVisitPictureUpload() {
        return getApiHost() + "visit_pictures";
    }

    public static String getApiSitePicturesUpload(int siteID) {
        return getApiHost() + "sites/" + siteID + "/site_pictures";
    }

    /**
     * Same path as `getApiObservationUpload`, but with a `.json` suffix and the auth token
     * appended.
     */
    public static String getApiVisitInfo(int siteID, int visitID) {
        return getApiHost() + "sites/" + siteID + "/visits/" + visitID + ".json?auth_token=" + ManagerSharedPreferences.getToken();
    }

    /**
     * Built on the domain rather than the api host, so it addresses the web app's visit page
     * instead of the api.
     */
    public static String getWebAppReportEditAddress(int siteID, int visitID) {
        return getDomain() + "sites/" + siteID + "/visits/" + visitID + "?auth_token=" + ManagerSharedPreferences.getToken();
    }

    /**
     * Adds the stored user language as `lang` alongside the token.
     */
    public static String getCheckListItemsOnlineSendUrl(Long id) {
        return getDomain() + "phone/send_observation/" + id + "?auth_token=" + ManagerSharedPreferences.getToken() + "&lang=" + ManagerSharedPreferences.getUserLang();
    }

    public static String getWebAppReportPdfAddress(int siteID, int visitID) {
        return getDomain() + "sites/" + siteID + "/visits/" + visitID + "/report.pdf?auth_token=" + ManagerSharedPreferences.getToken();
    }

    public static String getUrlForSendReportFromApp(int id_remote) {
        return getDomain() + "phone/visits/" + id_remote + "/report_mailings/new?auth_token=" + ManagerSharedPreferences.getToken() + "&lang=" + ManagerSharedPreferences.getUserLang();
    }

    public static String getLoggerSyncAddress(String textBody) {
        // `textBody` is concatenated raw into the `logs` parameter, so any `&` or `=` inside it
        // changes how the query splits.
        String url = getApiHost() + "mobile-logger" + "?auth_token=" + ManagerSharedPreferences.getToken() + "&logs=" + textBody;
        try {
            // `new URI` parses the whole string and `toASCIIString` percent-encodes non-ASCII
            // characters. Characters that `URI` rejects, such as a space, raise
            // `URISyntaxException`; the stack trace is then printed and the unconverted string is
            // returned.
            URI uri = new URI(url);
            url = uri.toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getRequestPhotoFromCamera() {
        return REQUEST_PHOTO_FROM_CAMERA;
    }

    public static String getRequestPhotoFromLibrary() {
        return REQUEST_PHOTO_FROM_LIBRARY;
    }

    /**
     * When the `archisnapper.server` system property is set, its value replaces the built-in URL.
     * `getUrlStaging` reads the same property, so with it set `getDomain` yields that value in
     * either mode. Paths are appended without a separator, so the value needs a trailing slash
     * like the defaults.
     */
    public static String getUrlProduction() {
        return System.getProperty("archisnapper.server", URL_PRODUCT);
    }

    public static String getUrlStaging() {
        return System.getProperty("archisnapper.server", URL_TEST);
    }

    public static String getErrorMessage() {
        return ERROR_MESSAGE;
    }

    public static String getCreateNewContactUuid() {
        return CREATE_NEW_CONTACT_UUID;
    }

    public static String getNewNoteUuid() {
        return CREATE_NEW_NOTE_UUID;
    }

    /**
     * These getters return the same values as the public constants, so code may use either form.
     */
    public static int getPdfModeShow() {
        return PDF_MODE_SHOW;
    }

    public static int getPdfModeSelect() {
        return PDF_MODE_SELECT;
    }

    public static int getPdfResultCloseParentActivity() {
        return PDF_RESULT_CLOSE_PARENT_ACTIVITY;
    }

    public static String getApiEndpoint() {
        return API_ENDPOINT;
    }

    /**
     * Each date-format getter builds a new `SimpleDateFormat` per call; that class is not
     * thread-safe, so callers never share an instance across threads. `Z` here writes the numeric
     * offset of the default zone.
     */
    public static SimpleDateFormat getServerDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
    }

    public static SimpleDateFormat getCIDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    public static SimpleDateFormat getSyncDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_STAMP);
        // Without this the formatter would use the device's default zone; fixing UTC makes
        // `updated_since` values independent of where the device is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /**
     * Returns parameters with no leading `?` or `&`, so the caller adds the separator; the shape
     * is `platform=android&version=<versionName>&sync_id=<stored id>`.
     */
    public static String getUrlQueryForPlatformAndVersionAndSyncId() {
        return "platform=" + getPlatform() + "&version=" + getVersion() + "&sync_id=" + ManagerSharedPreferences.getSyncIdKey();
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * Looks up the running package's `versionName` through the application context held by `App`.
     */
    public static String getVersion() {
        String version;
        Context context = App.getAppContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the string `undefined` is returned instead of throwing,
            // so URL building can still go ahead.
            version = "undefined";
        }
        return version;
    }

    /**
     * Accessors for the preference key names, including the private ones, so storage code obtains
     * every key through a method.
     */
    public static String getPreferencesKey() {return PREFERENCES;}

    public static String getPreferencesServerMode() {return PREFERENCES_SERVER_MODE;}

    public static String getPreferencesAuthToken() {return PREFERENCES_AUTH_TOKEN;}

    public static String getPreferencesUserEmail() {return PREFERENCES_USER_EMAIL;}

    public static String getPreferencesLastSyncDate() {return PREFERENCES_LAST_SYNC_DATE;}

    public static String getPreferencesLastSyncDateSites() {return PREFERENCES_LAST_SYNC_DATE_SITES;}

    public static String getPreferencesLastSyncDateSiteSummaries() {return PREFERENCES_LAST_SYNC_DATE_SUMMARY_SITES;}

    public static String getPreferencesLastSyncDateCategories() {return PREFERENCES_LAST_SYNC_DATE_CATEGORIES;}

    public static String getPreferencesLastSyncDateChecklists() {return PREFERENCES_LAST_SYNC_DATE_CHECKLISTS;}

    public static String getPreferencesLastSyncDateChecklistSummaries() {return PREFERENCES_LAST_SYNC_DATE_SUMMARY_CHECKLISTS;}

    public static String getPreferencesLastSyncDateContacts() {return PREFERENCES_LAST_SYNC_DATE_CONTACTS;}

    public static String getPreferencesLastSyncDateContactSummaries() {return PREFERENCES_LAST_SYNC_DATE_SUMMARY_CONTACTS;}

    public static String getPreferencesLastSyncDateContactTypes() {return PREFERENCES_LAST_SYNC_DATE_CONTACT_TYPES;}

    public static String getPreferencesLastSyncDateRemarkTemplates() {return PREFERENCES_LAST_SYNC_DATE_REMARK_TEMPLATES;}

    public static String getPreferencesObservationsFilters() {return PREFERENCES_OBSERVATIONS_FILTERS;}

    public static String getPreferencesSavePhotos() {return PREFERENCES_SAVE_PHOTOS;}

    public static String getPreferencesPaintTool() {return PREFERENCES_PAINT_TOOL;}

    public static String getPreferencesPaintColor() {return PREFERENCES_PAINT_COLOR;}

    public static String getPreferencesPaintBrushSize() {return PREFERENCES_PAINT_BRUSH_SIZE;}

    public static String getPreferencesCloneStatus() {return PREFERENCES_CLONE_STATUS;}

    public static String getPreferencesCloneNotOkStatus() {return PREFERENCES_CLONE_NOT_OK_STATUS;}

    public static String getPreferencesClonePeople() {return PREFERENCES_CLONE_PEOPLE;}

    public static String getPreferencesCloneDate() {return PREFERENCES_CLONE_DATE;}

    public static String getPreferencesClonePictures() {return PREFERENCES_CLONE_PICTURES;}
}
