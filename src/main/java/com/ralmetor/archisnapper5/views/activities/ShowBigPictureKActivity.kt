/*
 * Shows one stored picture full screen, picked by a uuid passed in the launching intent. onCreate
 * injects dependencies, opens a Realm instance kept for the activity's life, reads the three
 * possible uuid extras and then looks the picture up. onDestroy closes that instance. The lookup
 * must follow initData and the Realm opening, since it reads both.
 */
package com.ralmetor.archisnapper5.views.activities

import android.graphics.Bitmap
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.signature.StringSignature
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import com.ralmetor.archisnapper5.data.models.SitePicture
import com.ralmetor.archisnapper5.data.models.VisitPicture
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_big_picture.*
import java.io.File

class ShowBigPictureKActivity : BaseLegacyActivity() {

    private var sitePictureUuid: String? = null
    private var visitPictureUuid: String? = null
    private var ciPictureUuid: String? = null

    private var target: SimpleTarget<Bitmap>? = null

    /**
     * Assigned in onCreate before any query; onDestroy closes it only if it is still open.
     */
    lateinit var globalRealm: Realm

    override fun onDestroy() {
        if (!globalRealm.isClosed) {
            globalRealm.close()
        }

        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_picture)

        App.buildActivityComponent().inject(this)

        globalRealm = Realm.getDefaultInstance()

        initToolbar()
        initData()
        showImage()
    }

    private fun initData() {
        sitePictureUuid = intent.getStringExtra("site_picture_uuid")
        visitPictureUuid = intent.getStringExtra("visit_picture_uuid")
        ciPictureUuid = intent.getStringExtra("checklist_picture_uuid")
    }

    private fun showImage() {
        // Only the first non-empty uuid is used, checked in the order site, visit, checklist, so
        // an intent with both a site and a visit uuid shows the site picture. A uuid with no
        // matching record, or no uuid at all, shows the cannot-open dialog.
        if (!sitePictureUuid.isNullOrEmpty()) {
            val sitePicture: SitePicture? = globalRealm
                .where(SitePicture::class.java)
                .equalTo("uuid", sitePictureUuid)
                .findFirst()
            if (sitePicture == null) showDialogTitle(R.string.cant_open_image)
            else showImage(sitePicture.getFile())
        } else if (!visitPictureUuid.isNullOrEmpty()) {
            val visitPicture: VisitPicture? = globalRealm
                .where(VisitPicture::class.java)
                .equalTo("uuid", visitPictureUuid)
                .findFirst()
            if (visitPicture == null) showDialogTitle(R.string.cant_open_image)
            else showImage(visitPicture.getFile())
        } else if (!ciPictureUuid.isNullOrEmpty()) {
            val checkListPicture: ChecklistPicture? = globalRealm
                .where(ChecklistPicture::class.java)
                .equalTo("uuid", ciPictureUuid)
                .findFirst()
            if (checkListPicture == null) showDialogTitle(R.string.cant_open_image)
            else showImage(checkListPicture.getFile())
        } else showDialogTitle(R.string.cant_open_image)
    }

    private fun initToolbar() {
        toolbar.setTitle(R.string.text_title_internal_pictures)
        toolbar.setBackButton { onBackPressed() }
    }

    private fun showImage(file: File?) {
        // A record whose file is null leaves the view empty without the dialog.
        if (file == null) return
        // Disk caching is off and the signature is the current time, so each opening gets a new
        // cache key and Glide decodes the file again instead of reusing an earlier bitmap for the
        // same path.
        Glide
            .with(this)
            .load(file)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .signature(StringSignature(System.currentTimeMillis().toString()))
            .into(view_big_pictures_photo)
    }
}
