/*
 * Shows a swipeable pager of images whose paths or URLs arrive in the intent, and can open at a
 * chosen position. onCreate sets up the layout and toolbar, then hands the list to initData. While
 * offline, initData drops every entry that starts with "http". It then shifts the selected
 * position back by the number of dropped entries that came before it. If nothing is left it shows
 * a dialog; otherwise it installs a PictureViewerAdapter and jumps to the position. Both
 * getStartIntent builders write the extras that onCreate and initData read.
 */
package com.ralmetor.archisnapper5.views.activities.PictureViewerActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable
import kotlinx.android.synthetic.main.activity_picture_viewer.*

class PictureViewerActivity: BaseLegacyActivity(){

    companion object {
        const val IMAGE_URL = "image_url"
        const val SELECTED_ID = "selected_id"

        @JvmStatic
        fun getStartIntent(context: Context, imageUrl: String): Intent {
            return Intent(context, PictureViewerActivity::class.java)
                    .putStringArrayListExtra(IMAGE_URL, arrayListOf(imageUrl))
        }

        @JvmStatic
        fun getStartIntent(context: Context, imageUrls: ArrayList<String>, idSelected: Int): Intent {
            return Intent(context, PictureViewerActivity::class.java)
                    .putStringArrayListExtra(IMAGE_URL, imageUrls)
                    .putExtra(SELECTED_ID, idSelected)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_viewer)

        initToolbar()
        val images = intent.getStringArrayListExtra(IMAGE_URL)
        // If the extra is missing, initData never runs, so the pager stays empty and no dialog is
        // shown.
        images?.let{ initData(it) }
    }

    private fun initData(images: ArrayList<String>) {

        // Remote images can't be loaded while offline, so they are dropped
        val cantDownloadArray = ArrayList<String>()
        for (image in images){
            if (!isNetworkAvailable(this)){
                if (image.startsWith("http")){
                    cantDownloadArray.add(image)
                }
            }
        }
        // Counts dropped entries ahead of the selected position. Example: selected 3 and list [a,
        // http-x, b, c] offline gives 1, so position 2 still points at c.
        val removedBeforeSelected = images.take(intent.getIntExtra(SELECTED_ID, 0).coerceAtLeast(0))
                .count { it in cantDownloadArray }
        // This edits the list taken from the intent, which is then given to the adapter.
        images.removeAll(cantDownloadArray)

        if (images.size == 0){
            val title = getString(R.string.cant_show_photo)
            showDialogTitle(title)
        } else {
            var idSelected = intent.getIntExtra(SELECTED_ID, 0) - removedBeforeSelected
            // A selected position past the end of the shortened list falls back to the first
            // picture.
            if (idSelected >= images.size)
                idSelected = 0
            val adapter = PictureViewerAdapter(supportFragmentManager, images)
            view_pager_image.adapter =  adapter
            view_pager_image.setCurrentItem(idSelected, false)
        }
    }

    private fun initToolbar(){
        toolbar.setTitle(R.string.text_title_internal_pictures)
        toolbar.setBackButton { onBackPressed() }
    }

}
