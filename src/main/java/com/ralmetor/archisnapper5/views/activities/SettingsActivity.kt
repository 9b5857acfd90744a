/*
 * Shows the settings screen and keeps each control in step with stored preferences. Every
 * checkbox, toggle and photo-quality radio button is set from its stored value when the screen is
 * created, then writes any user change straight back, so nothing is saved on leaving. Some values
 * go through SharedPrefs with this activity as context, and the others through
 * ManagerSharedPreferences with no context argument.
 */
package com.ralmetor.archisnapper5.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.PhotoQuality
import com.ralmetor.archisnapper5.data.SharedPrefs
import kotlinx.android.synthetic.main.activity_settings.*
import timber.log.Timber

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds an explicit intent for this screen; callers start it themselves.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        initSettings()
        initActionToolBar()
        initPhotoQualityButtons()
    }

    private fun initPhotoQualityButtons() {
        Timber.d("photo quality = ${SharedPrefs.getPhotoQuality(this)}")
        // Marks the stored quality before any listener is attached, so setting the initial button
        // does not trigger a write back.
        when (SharedPrefs.getPhotoQuality(this)) {
            PhotoQuality.Low -> rb_low.isChecked = true
            PhotoQuality.Normal -> rb_normal.isChecked = true
            PhotoQuality.High -> rb_high.isChecked = true
        }
        // The listener fires on both checking and unchecking, so only the checked case stores a
        // quality and a button that loses the check never overwrites the choice.
        rb_low.setOnCheckedChangeListener { _, checked ->
            if (checked) SharedPrefs.setPhotoQualityLow(this)
        }
        rb_normal.setOnCheckedChangeListener { _, checked ->
            if (checked) SharedPrefs.setPhotoQualityNormal(this)
        }
        rb_high.setOnCheckedChangeListener { _, checked ->
            if (checked) SharedPrefs.setPhotoQualityHigh(this)
        }
    }

    private fun initActionToolBar() {
        ct_toolbar.setTitle(R.string.settings)
        // Back only leaves the screen; every change was already stored by its listener, which is
        // what the save-and-back label relies on.
        ct_toolbar.setBackButtonText(R.string.button_save_and_back)
        ct_toolbar.setBackButton { onBackPressed() }
    }

    private fun initSettings() {
        // Each control follows the same order: read the stored value first, then attach the
        // listener, so the initial assignment does not fire a write.
        cb_reuse_section.isChecked = SharedPrefs.isReuseSectionFromPlan(this)
        cb_reuse_section.setOnCheckedChangeListener { _, checked ->
            SharedPrefs.setReuseSectionFromPlan(this, checked)
        }

        toggle_button_clone_pictures_label.isChecked = ManagerSharedPreferences.shouldClonePictures()
        toggle_button_clone_pictures_label.setOnCheckedChangeListener { _, checked ->
            ManagerSharedPreferences.setClonePictures(checked)
        }

        toggle_button_clone_people.isChecked = ManagerSharedPreferences.shouldClonePeople()
        toggle_button_clone_people.setOnCheckedChangeListener { _, checked ->
            ManagerSharedPreferences.setClonePeople(checked)
        }

        toggle_button_clone_report_status.isChecked = ManagerSharedPreferences.shouldCloneStatus()
        toggle_button_clone_report_status.setOnCheckedChangeListener { _, checked ->
            ManagerSharedPreferences.setCloneStatus(checked)
        }

        toggle_button_clone_only_not_ok_status.isChecked = ManagerSharedPreferences.shouldCloneOnlyNokStatus()
        toggle_button_clone_only_not_ok_status.setOnCheckedChangeListener { _, checked ->
            ManagerSharedPreferences.setCloneNotOkStatus(checked)
        }

        toggle_button_save_photo.isChecked = ManagerSharedPreferences.shouldSavePhotos()
        toggle_button_save_photo.setOnCheckedChangeListener { _, checked ->
            ManagerSharedPreferences.setSavePhotos(checked)
        }
    }
}
