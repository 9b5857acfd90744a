/*
 * Persists session data, clone and save options, per-entity last-sync timestamps, drawing settings
 * and filters in one private SharedPreferences file named by AppConstants.getPreferencesKey().
 * Every accessor goes through getPreferences(), which opens that file on first use via
 * App.getAppContext() and caches it in a static field. Keys are either inline literals or strings
 * from AppConstants getters, and each setter has a matching getter on the same key with a fixed
 * default. Some writers use apply() and others commit(), so only some writes block until saved to
 * disk.
 */
package com.ralmetor.archisnapper5.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralmetor.archisnapper5.App;

import java.util.Date;
import java.util.UUID;

public class ManagerSharedPreferences {

    /**
     * Cached handle filled lazily by getPreferences(); it is null until the first call, which is
     * why methods that read this field directly call getPreferences() first and discard its
     * result.
     */
    private static SharedPreferences preferences;

    /**
     * Opens the file only when the cache is empty, so App.getAppContext() must already return a
     * context on the first call; later calls return the cached object without touching the
     * context.
     */
    public static SharedPreferences getPreferences(){
        if (preferences == null){
            final String preferencesKey = AppConstants.getPreferencesKey();
            preferences = App.getAppContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean isUserAuthorized(){
        // TextUtils.isEmpty treats both null and "" as empty, so a missing token and a stored
        // empty token both report the user as not authorized.
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesAuthToken(), null);
    }

    public static void setToken(String token){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesAuthToken(), token);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getToken() sees the new value even before it is saved.
        editor.apply();
    }

    public static void setUserId(long id) {
        getPreferences().edit().putLong("user_id", id).apply();
    }

    public static long getUserId() {
        // Returns 0 when no id was stored or after clearUserId() removed it, so callers cannot
        // tell an unset id from an id of 0.
        return getPreferences().getLong("user_id", 0L);
    }

    public static void clearUserId() {
        getPreferences().edit().remove("user_id").apply();
    }

    public static void setUserName(String name) {
        getPreferences().edit().putString("user_name", name).apply();
    }

    public static String getUserName() {
        // Returns "" rather than null when unset or after clearUserName(), while getUserLang below
        // falls back to "EN".
        return getPreferences().getString("user_name", "");
    }

    public static void setUserLang(String language) {
        getPreferences().edit().putString("user_language", language).apply();
    }

    public static String getUserLang() {
        return getPreferences().getString("user_language", "EN");
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so a null argument throws
     * NullPointerException; the same holds for setSoftDelete. The value lands under
     * "checkin_at_work" whatever the parameter is called.
     */
    public static void setCheckinAtWork(Boolean isSoftDelete) {
        getPreferences().edit().putBoolean("checkin_at_work", isSoftDelete).apply();
    }

    public static Boolean getCheckinAtWork() {
        return getPreferences().getBoolean("checkin_at_work", false);
    }

    public static void setSoftDelete(Boolean isSoftDelete) {
        getPreferences().edit().putBoolean("soft_delete", isSoftDelete).apply();
    }

    public static Boolean getSoftDelete() {
        return getPreferences().getBoolean("soft_delete", false);
    }

    /**
     * Kept under "user_language_change", separate from the language value itself under
     * "user_language"; it reads false until set.
     */
    public static Boolean getUserChangeLangSync() {
        return getPreferences().getBoolean("user_language_change", false);
    }

    public static void setUserChangeLangSync(boolean flag) {
        getPreferences().edit().putBoolean("user_language_change", flag).apply();
    }

    public static void clearUserName() {
        getPreferences().edit().remove("user_name").apply();
    }

    public static String getUserEmail(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesUserEmail(), null);
    }

    public static void setUserEmail(String email){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesUserEmail(), email);
        // commit() writes synchronously on the calling thread and returns a success flag that is
        // ignored here, unlike the apply() calls used for the token and user fields.
        editor.commit();
    }

    /**
     * Returns null until setServerMode stores a value; the mode string is kept exactly as given.
     */
    public static String getServerMode(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesServerMode(), null);
    }

    public static void setServerMode(String serverMode){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesServerMode(), serverMode);
        editor.commit();
    }

    public static void setClonePictures(boolean value) {
         getPreferences();
         final SharedPreferences.Editor editor = preferences.edit();
         editor.putBoolean(AppConstants.getPreferencesClonePictures(), value);
         editor.commit();
    }

    /**
     * Each clone and save option below defaults to false, so its getter reads false until the
     * matching setter has stored true.
     */
    public static boolean shouldClonePictures() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesClonePictures(), false);
    }
    public static void setClonePeople(boolean value) {
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.getPreferencesClonePeople(), value);
        editor.commit();
    }

    public static boolean shouldClonePeople() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesClonePeople(), false);
    }

    /**
     * setCloneStatus and setCloneNotOkStatus write two independent keys, read back by
     * shouldCloneStatus and shouldCloneOnlyNokStatus respectively. Nothing here keeps them
     * consistent, so both can be true at once.
     */
    public static void setCloneStatus(boolean cloneStatus) {
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.getPreferencesCloneStatus(), cloneStatus);
        editor.commit();
    }

    public static void setCloneNotOkStatus(boolean cloneStatus) {
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.getPreferencesCloneNotOkStatus(), cloneStatus);
        editor.commit();
    }

    public static boolean shouldCloneStatus() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesCloneStatus(), false);
    }

    /**
     * Reads the key written by setCloneNotOkStatus; no separate setter for an "only" setting
     * exists.
     */
    public static boolean shouldCloneOnlyNokStatus() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesCloneNotOkStatus(), false);
    }

    public static void setCloneDate(boolean cloneDate) {
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.getPreferencesCloneDate(), cloneDate);
        editor.commit();
    }

    public static boolean shouldCloneDate() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesCloneDate(), false);
    }

    public static void setSavePhotos(boolean savePhotos) {
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.getPreferencesSavePhotos(), savePhotos);
        editor.commit();
    }

    public static boolean shouldSavePhotos() {
        getPreferences();
        return preferences.getBoolean(AppConstants.getPreferencesSavePhotos(), false);
    }

    /**
     * Records the current device time as text formatted by AppConstants.getSyncDateFormat(). The
     * same update/clear/get trio repeats below for each synced entity, each trio with its own
     * AppConstants key.
     */
    public static void updateLastSyncDateContactTypes(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        // new Date() is taken at call time, so the stamp marks when this method ran, not when any
        // server data was produced.
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateContactTypes(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateContactTypes(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        // Passing null to putString is equivalent to remove(), so after clearing,
        // getLastSyncDateContactTypes() returns its default null, the same as before the first
        // update.
        editor.putString(AppConstants.getPreferencesLastSyncDateContactTypes(), null);
        editor.commit();
    }

    /**
     * null means the stamp was never updated or has been cleared. Otherwise the string is exactly
     * what the sync date format produced and can only be parsed back with that same format.
     */
    public static String getLastSyncDateContactTypes(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateContactTypes(), null);
    }



    public static void updateLastSyncDateContacts(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateContacts(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateContacts(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateContacts(), null);
        editor.commit();
    }

    public static String getLastSyncDateContacts(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateContacts(), null);
    }



    public static void updateLastSyncDateCategories(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateCategories(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateCategories(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateCategories(), null);
        editor.commit();
    }

    public static String getLastSyncDateCategories(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateCategories(), null);
    }



    public static void updateLastSyncDateSites(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateSites(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateSites(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateSites(), null);
        editor.commit();
    }

    public static String getLastSyncDateSites(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateSites(), null);
    }



    public static void updateLastSyncDateChecklists(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateChecklists(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateChecklists(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateChecklists(), null);
        editor.commit();
    }

    public static String getLastSyncDateChecklists(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateChecklists(), null);
    }



    public static void updateLastSyncDateRemarkTemplates(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateRemarkTemplates(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateRemarkTemplates(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateRemarkTemplates(), null);
        editor.commit();
    }

    public static String getLastSyncDateRemarkTemplates(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateRemarkTemplates(), null);
    }



    public static void updateLastSyncDateSiteSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateSiteSummaries(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateSiteSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateSiteSummaries(), null);
        editor.commit();
    }

    public static String getLastSyncDateSiteSummaries(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateSiteSummaries(), null);
    }



    public static void updateLastSyncDateChecklistSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateChecklistSummaries(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateChecklistSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateChecklistSummaries(), null);
        editor.commit();
    }

    public static String getLastSyncDateChecklistSummaries(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateChecklistSummaries(), null);
    }



    public static void updateLastSyncDateContactSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDateContactSummaries(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDateContactSummaries(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDateContactSummaries(), null);
        editor.commit();
    }

    public static String getLastSyncDateContactSummaries(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDateContactSummaries(), null);
    }



    /**
     * Unlike the per-entity stamps above, this one uses AppConstants.getPreferencesLastSyncDate();
     * clearing any one stamp leaves all the others untouched.
     */
    public static void updateLastSyncDate(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        final String dateTime = AppConstants.getSyncDateFormat().format(new Date());
        editor.putString(AppConstants.getPreferencesLastSyncDate(), dateTime);
        editor.commit();
    }

    public static void clearLastSyncDate(){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesLastSyncDate(), null);
        editor.commit();
    }

    public static String getLastSyncDate(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesLastSyncDate(), null);
    }


    /**
     * Uses the literal key "should_close_docs_list" rather than an AppConstants key; it reads
     * false until set.
     */
    public static void setShouldCloseDocumentsListWhenReturn(boolean shouldClose){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("should_close_docs_list", shouldClose);
        editor.commit();
    }

    public static boolean shouldCloseDocumentsListWhenReturn(){
        getPreferences();
        return preferences.getBoolean("should_close_docs_list", false);
    }





    /**
     * Defaults to Color.RED, the opaque red ARGB int, when no colour has been stored.
     */
    public static int getPaintColor(){
        getPreferences();
        return preferences.getInt(AppConstants.getPreferencesPaintColor(), Color.RED);
    }

    public static void setPaintColor(int paintColor){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.getPreferencesPaintColor(), paintColor);
        editor.commit();
    }


    /**
     * Defaults to 3 when unset; setPaintBrushSize stores any int without a range check.
     */
    public static int getPaintBrushSize(){
        getPreferences();
        return preferences.getInt(AppConstants.getPreferencesPaintBrushSize(), 3);
    }

    public static void setPaintBrushSize(int brushSize){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.getPreferencesPaintBrushSize(), brushSize);
        editor.commit();
    }


    /**
     * Returns 0 until setPaintTool stores another value; the int is stored without validation.
     */
    public static int getPaintTool(){
        getPreferences();
        return preferences.getInt(AppConstants.getPreferencesPaintTool(), 0);
    }

    public static void setPaintTool(int paintTool){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.getPreferencesPaintTool(), paintTool);
        editor.commit();
    }


    /**
     * Returns "" when unset; the string is stored and returned unparsed, so any structure inside
     * it is up to the caller.
     */
    public static String getObservationsFilters(){
        getPreferences();
        return preferences.getString(AppConstants.getPreferencesObservationsFilters(), "");
    }

    public static void setObservationsFilters(String filters_json ){
        getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.getPreferencesObservationsFilters(), filters_json);
        editor.commit();
    }

    /**
     * Generates a fresh random UUID on each call and overwrites any earlier one, so calling it
     * again changes the id that getSyncIdKey() returns.
     */
    public static void createNewSyncIdKey() {
        final String sync_id = UUID.randomUUID().toString();
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("sync_id", sync_id);
        editor.apply();
    }

    public static String getSyncIdKey() {
        // Returns the literal "DUMB_ID" when no id exists, that is before createNewSyncIdKey()
        // runs or after clearSyncIdKey(), so the result is never null.
        return getPreferences().getString("sync_id", "DUMB_ID");
    }

    public static void clearSyncIdKey() {
        getPreferences().edit().remove("sync_id").apply();
    }

    /**
     * Written with commit(), so the flag is on disk before this returns; isCompactFilter() reads
     * false until it is set.
     */
    public static void setCompactFilter(boolean isCompact) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("compact_filter", isCompact);
        editor.commit();
    }

    public static boolean isCompactFilter() {
        return getPreferences().getBoolean("compact_filter", false);
    }
}
