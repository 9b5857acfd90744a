/*
 * Base activity with shared screen behaviour: it lowers the font scale when ScreenUtils asks for
 * it, plays slide transitions on open and back, filters rapid repeat clicks, and keeps one
 * progress dialog plus simple OK-only dialogs. It also recomputes whether a site still has data to
 * upload by counting unsynced visits, checklist items, pictures, notes, contacts and pending
 * checklist deletions. The result is written into the site's isUploaded flag inside a Realm
 * transaction. setContentView triggers initUi and the opening animation, and onDestroy clears the
 * app's activity component and dismisses the dialog.
 */
package com.ralmetor.archisnapper5.base

import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete
import com.ralmetor.archisnapper5.data.db.models.SiteSimpleModel
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.Visit
import com.ralmetor.archisnapper5.utils.ScreenUtils
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog

import io.realm.Realm

import timber.log.Timber

open class BaseLegacyActivity : AppCompatActivity() {


    /**
     * elapsedRealtime value of the last click that isNotDoubleClick accepted.
     */
    private var lastClick: Long = 0

    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private val clickPeriod = 1000

    /**
     * Current progress dialog, replaced by showProgressDialog and dismissed by hideProgressDialog
     * and onDestroy.
     */
    protected var dialog:TransparentProgressDialog? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // initUi runs only after the layout is inflated, so subclass overrides can look up views
        // from it.
        initUi()
        showOpenAnimation()
    }

    /**
     * Empty hook for subclasses; called from setContentView, not from onCreate.
     */
    protected open fun initUi() {}


    /**
     * Every level from context to configuration is null-checked, and if any is null no override is
     * applied. Any exception from the scaling check or override is logged, and the activity keeps
     * the unscaled configuration.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let { context ->
            context.resources?.let {
                it.configuration?.let { configuration ->
                    try {
                        if (ScreenUtils.isNeedToScale(context)) {
                            // Copying keeps the incoming context's configuration object unchanged
                            // while the override carries the reduced font scale.
                            val config = Configuration(configuration)
                            config.fontScale = 0.85f
                            applyOverrideConfiguration(config)

                        }
                    } catch (ex: Throwable) {
                        Timber.d("fatal -> " + ex.message)
                    }

                }
            }
        }


        // Runs after the override so the attached base context reflects it.
        super.attachBaseContext(newBase)

    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window.
        App.clearActivityComponent()
        hideProgressDialog()
        super.onDestroy()
    }

    protected fun isNotDoubleClick():Boolean{
        // Rejected clicks do not move lastClick, so the window is measured from the last accepted
        // click. For example, a click accepted at 5000 ms means one at 5600 returns false and one
        // at 6100 returns true.
        if (SystemClock.elapsedRealtime() - lastClick < clickPeriod) return false
        lastClick = SystemClock.elapsedRealtime()
        return true
    }

    private fun showOpenAnimation(){
        // Pairs the incoming slide with an exit animation for the activity being covered.
        overridePendingTransition(R.anim.slide_from_right, R.anim.close_main)
    }
    private fun showCloseAnimation(){
        overridePendingTransition(R.anim.slide_from_left,R.anim.close_next)
    }
    override fun onBackPressed() {
        // The transition is overridden after super so it applies to the finish started by the back
        // press.
        super.onBackPressed()
        showCloseAnimation()
    }


    fun showProgressDialog(message: String = getString(R.string.pspdf__loading), cancelable: Boolean = false) {
        // Each call dismisses and replaces the stored dialog, so at most one is showing.
        dialog?.dismiss()
        // A new dialog is built on each call rather than reusing the old one, so cancelable and
        // message always match this call.
        dialog = TransparentProgressDialog(this)
        dialog?.setCancelable(cancelable)
        dialog?.show()
        // The layout is set after show and the text after the layout, so the message is applied
        // once the content is in place.
        dialog?.setContentView(R.layout.dialog_progress_sync)
        dialog?.setTextView(message)
    }

    fun hideProgressDialog() {
        // The reference is kept after dismissal; a later showProgressDialog dismisses it again
        // before replacing it.
        dialog?.dismiss()
    }

    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the given view's window token; a view not attached to a window has no token to hide
        // against.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    fun showDialogTitle(res:Int){
        val text = getString(res)
        showDialogTitle(text)
    }
    fun showDialogTitle(text:String){
        // Shows a cancelable dialog whose only button is OK.
        DialogCustom().title(text)
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(this)
                .show()
    }

    fun showDialogError(title:String, errorMessage:String){
        DialogCustom().title(title)
                .body(errorMessage + getString(R.string.mail_us_at_support_archisnapper_com))
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(this)
                .show()
    }

    /**
     * Longest time in milliseconds that checkIsUpdatesCurrentSiteIsRequired has taken in this
     * activity instance; only ever increased.
     */
    var maxTimeSpentOnSyncSite = 0L;
    /**
     * Check if something have to be updated
     */
    protected fun checkIsUpdatesCurrentSiteIsRequired(curSite:Site, realmRx:Realm): SiteSimpleModel {
        // 1. If visit is not uploaded  update site
        // 2. Check AlwaysEditable visits. If visit has unsaved changes
        val startTime = System.currentTimeMillis()

        // Number of this site's visits that are not always-editable and not yet uploaded.
        val checkUnsaved = realmRx.where(Visit::class.java).equalTo("alwaysEditable", false)
                .equalTo("siteId", curSite.id)
                .equalTo("uploaded", false)
                .count()

        // Always-editable visits are judged only through their checklist items' unsaved changes,
        // not through their own uploaded flag.
        val clearUnsavedChanges = realmRx.where(Visit::class.java).equalTo("alwaysEditable", true)
                .equalTo("siteId", curSite.id)
                .findAll()
        val nAll = clearUnsavedChanges.size
        var countUnsaved = 0L

        for (j in 0 until nAll) {
            val visit = clearUnsavedChanges[j]
            val nChItems = visit.checklistItems.size

            for (i in 0 until nChItems) {
                val checklistItem = visit.checklistItems[i]
                if (checklistItem.hasUnsavedChanges()) {
                    countUnsaved++
                }
            }
        }


        var itemsUnsavedCount = 0
        var picturesUnsavedCount = 0

        var visitPicturesCount = 0

        // Walks every visit in visitsR, including always-editable ones. A checklist picture counts
        // as unsynced if it is not uploaded or has a null or empty url.
        for(i in 0 until curSite.visitsR.size){
            val visit = curSite.visitsR[i]
            for(k in 0 until visit.checklistItems.size){

                if(!visit.checklistItems[k].isUploaded){
                    itemsUnsavedCount++
                }
                for(j in 0 until visit.checklistItems[k].checklistPictures.size){
                    if(!visit.checklistItems[k].checklistPictures[j].isUploaded || visit.checklistItems[k].checklistPictures[j].url.isNullOrEmpty()){
                        picturesUnsavedCount++
                    }
                }
            }

            for(k in 0 until visit.visitPictures.size){
                if(!visit.visitPictures[k].isUploaded){
                    visitPicturesCount++
                }
            }
        }

        // Queries on the site's own lists count site pictures, notes and contacts still marked not
        // uploaded.
        val photosCount = curSite.sitePictures.where().equalTo("uploaded", false).count()
        val notesCount = curSite.siteNotesR.where().equalTo("uploaded", false).count()
        val contactsCount = curSite.contactDetails.where().equalTo("uploaded", false).count()

        // Pending checklist deletions for this site; entries whose idFromServer is 0 are not
        // counted.
        val countChecklistsToDelete = realmRx.where(ChecklistItemToDelete::class.java).equalTo("siteId", curSite.id).notEqualTo("idFromServer", 0).count()
        // One nonzero counter is enough. For example, a single unuploaded note gives notesCount 1,
        // so needSync is true and the site is stored with isUploaded false.
        val needSync = (checkUnsaved > 0
                || countUnsaved > 0
                || itemsUnsavedCount > 0
                || picturesUnsavedCount > 0
                || visitPicturesCount > 0
                || photosCount > 0 || notesCount > 0 || contactsCount > 0 || countChecklistsToDelete > 0)

        // The flag is set inside the transaction because a Realm-managed site can only be modified
        // in a write transaction; copyToRealmOrUpdate then stores the site, including when it was
        // unmanaged.
        realmRx.executeTransaction { realm ->
            curSite.isUploaded = !needSync
            realm.copyToRealmOrUpdate(curSite)
        }


        // Wall-clock time for the whole check, database writes included.
        val totalSpentTime = System.currentTimeMillis() - startTime

        if(totalSpentTime > maxTimeSpentOnSyncSite){
            maxTimeSpentOnSyncSite = totalSpentTime
        }



        // The needs-sync value is read back as the negation of the isUploaded flag just written.
        return SiteSimpleModel(curSite.uuid, curSite.name,curSite.fullDescription, !curSite.isUploaded)
    }

    /**
     *
     * Checking every item is too slow
     */
    protected fun checkIsUpdatesCurrentSiteIsRequiredOldSlowWorking(curSite:Site, realmRx:Realm) {
        // 1. If visit is not uploaded  update site
        // 2. Check AlwaysEditable visits. If visit has unsaved changes
        val checkUnsaved = realmRx.where(Visit::class.java).equalTo("alwaysEditable", false)
                .equalTo("siteId", curSite.id)
                .equalTo("uploaded", false)
                .count()

        val clearUnsavedChanges = realmRx.where(Visit::class.java).equalTo("alwaysEditable", true)
                .equalTo("siteId", curSite.id)
                .findAll()
        val nAll = clearUnsavedChanges.size
        var countUnsaved = 0L

        for (j in 0 until nAll) {
            val visit = clearUnsavedChanges[j]
            val nChItems = visit.checklistItems.size

            for (i in 0 until nChItems) {
                val checklistItem = visit.checklistItems[i]
                if (checklistItem.hasUnsavedChanges()) {
                    countUnsaved++
                }
            }
        }


        var itemsUnsavedCount = 0
        var picturesUnsavedCount = 0

        var visitPicturesCount = 0

        for(i in 0 until curSite.visitsR.size){
            val visit = curSite.visitsR[i]
            for(k in 0 until visit.checklistItems.size){

                if(!visit.checklistItems[k].isUploaded){
                    itemsUnsavedCount++
                }
                for(j in 0 until visit.checklistItems[k].checklistPictures.size){
                    if(!visit.checklistItems[k].checklistPictures[j].isUploaded || visit.checklistItems[k].checklistPictures[j].url.isNullOrEmpty()){
                            picturesUnsavedCount++
                    }
                }
            }

            for(k in 0 until visit.visitPictures.size){
                if(!visit.visitPictures[k].isUploaded){
                    visitPicturesCount++
                }
            }
        }

        val photosCount = curSite.sitePictures.where().equalTo("uploaded", false).count()
        val notesCount = curSite.siteNotesR.where().equalTo("uploaded", false).count()
        val contactsCount = curSite.contactDetails.where().equalTo("uploaded", false).count()

        val countChecklistsToDelete = realmRx.where(ChecklistItemToDelete::class.java).equalTo("siteId", curSite.id).notEqualTo("idFromServer", 0).count()
        val needSync = (checkUnsaved > 0
                || countUnsaved > 0
                || itemsUnsavedCount > 0
                || picturesUnsavedCount > 0
                || visitPicturesCount > 0
                || photosCount > 0 || notesCount > 0 || contactsCount > 0 || countChecklistsToDelete > 0)

        // Same counting and write as checkIsUpdatesCurrentSiteIsRequired, but untimed and with no
        // return value, so the result is available only through the site's isUploaded flag.
        realmRx.executeTransaction { realm ->
            curSite.isUploaded = !needSync
            realm.copyToRealmOrUpdate(curSite)
        }
    }


}
