package com.ralmetor.archisnapper5.data

import android.content.Context

/**
 * This Class holds helper methods for saving records to SharedPreferences.
 */
object SharedPrefs {

    /**
     * Keys carry the full class path so they cannot clash with other keys stored in the same
     * preferences. Per-site keys also get "-siteId" appended.
     */
    private const val ARG_LAST_SELECTED_CATEGORY =
        "com.ralmetor.archisnapper5.data.SharedPrefs.ARG_LAST_SELECTED_CATEGORY"
    private const val ARG_LAST_SELECTED_SECTION_NAME =
        "com.ralmetor.archisnapper5.data.SharedPrefs.ARG_LAST_SELECTED_SECTION_NAME"
    private const val ARG_LAST_SELECTED_SECTION_ID =
        "com.ralmetor.archisnapper5.data.SharedPrefs.ARG_LAST_SELECTED_SECTION_ID"
    private const val ARG_REUSE_SECTION_PLAN =
        "com.ralmetor.archisnapper5.data.SharedPrefs.ARG_REUSE_SECTION_PLAN"
    private const val ARG_PHOTO_QUALITY =
        "com.ralmetor.archisnapper5.data.SharedPrefs.ARG_PHOTO_QUALITY"

    /**
     * Quality is saved as one of these strings rather than an enum ordinal, so reordering
     * PhotoQuality does not change what a saved value reads back as.
     */
    private const val PHOTO_QUALITY_LOW =
        "com.ralmetor.archisnapper5.data.SharedPrefs.PHOTO_QUALITY_LOW"
    private const val PHOTO_QUALITY_NORMAL =
        "com.ralmetor.archisnapper5.data.SharedPrefs.PHOTO_QUALITY_NORMAL"
    private const val PHOTO_QUALITY_HIGH =
        "com.ralmetor.archisnapper5.data.SharedPrefs.PHOTO_QUALITY_HIGH"

    private val prefs = BasePreferences.getInstance()

    /**
     * Save user's last selected category to SharedPreferences.
     *
     * @param siteId     site's Id we are currently working on.
     * @param category Category reference that has been selected.
     */
    fun setLastSelectedCategory(context: Context, siteId : String, category: String) {
        // The site id suffix gives each site its own category. For example, siteId "42" is stored
        // under "...ARG_LAST_SELECTED_CATEGORY-42".
        prefs.putString(context, "$ARG_LAST_SELECTED_CATEGORY-$siteId", category)
    }

    fun getLastSelectedCategory(context: Context, siteId: String) : String{
        return prefs.getString(context, "$ARG_LAST_SELECTED_CATEGORY-$siteId")
    }


    /**
     * Save user's last selected section to SharedPreferences.
     *
     * @param siteId        site's Id we are currently working on.
     * @param sectionId id of a section in which user made his last selection.
     * @param sectionName name of a section in which user made his last selection.
     */
    fun setLastSelectedSection(context: Context, siteId: String, sectionId: Int, sectionName: String) {
        // Name and id are written under two separate keys. clearLastSelectedSection removes both,
        // so the pair stays consistent.
        prefs.putString(context, "$ARG_LAST_SELECTED_SECTION_NAME-$siteId", sectionName)
        prefs.putInt(context, "$ARG_LAST_SELECTED_SECTION_ID-$siteId", sectionId)

    }

    /**
     * Clear trace of last saved section.
     *
     * @param siteId        site's Id we are currently working on.
     */
    fun clearLastSelectedSection(context: Context, siteId: String) {
        prefs.removeRecord(context, "$ARG_LAST_SELECTED_SECTION_NAME-$siteId")
        prefs.removeRecord(context, "$ARG_LAST_SELECTED_SECTION_ID-$siteId")
    }

    /**
     * Get's section user used last time while he was working on the site.
     *
     * @param siteId   site's Id we are currently working on.
     */
    fun getLastSelectedSectionName(context: Context, siteId: String) : String{
        return prefs.getString(context, "$ARG_LAST_SELECTED_SECTION_NAME-$siteId")
    }

    /**
     * Get's section user used last time while he was working on the site.
     *
     * @param siteId   site's Id we are currently working on.
     */
    fun getLastSelectedSectionId(context: Context, siteId: String) : Int{
        // Returns -1 when no id has been saved for this site, including after
        // clearLastSelectedSection.
        return prefs.getInt(context, "$ARG_LAST_SELECTED_SECTION_ID-$siteId", -1)
    }

    /**
     * Get value from preference whether user chose to reuse his last selected section or not.
     */
    fun isReuseSectionFromPlan(context: Context): Boolean {
        // This flag is a single global key, not per site, so one choice applies to every site.
        return prefs.getBoolean(context, ARG_REUSE_SECTION_PLAN)
    }

    /**
     * Set value to shared preference whether user chose to reuse his last-selected section or not.
     */
    fun setReuseSectionFromPlan(context: Context, checked: Boolean) {
        prefs.putBoolean(context, ARG_REUSE_SECTION_PLAN, checked)

    }

    fun getPhotoQuality(context: Context): PhotoQuality {
        // A missing or unrecognised stored value falls back to Normal.
        return when (prefs.getString(context, ARG_PHOTO_QUALITY)) {
           PHOTO_QUALITY_LOW -> PhotoQuality.Low
           PHOTO_QUALITY_NORMAL -> PhotoQuality.Normal
           PHOTO_QUALITY_HIGH -> PhotoQuality.High
           else -> PhotoQuality.Normal
        }
    }

    fun getPhotoQualityInt(context: Context): Int {
        return 90
    }

    fun setPhotoQualityLow(context: Context) {
        prefs.putString(context, ARG_PHOTO_QUALITY, PHOTO_QUALITY_LOW)
    }

    fun setPhotoQualityNormal(context: Context) {
        prefs.putString(context, ARG_PHOTO_QUALITY, PHOTO_QUALITY_NORMAL)
    }

    fun setPhotoQualityHigh(context: Context) {
        prefs.putString(context, ARG_PHOTO_QUALITY, PHOTO_QUALITY_HIGH)
    }
}
