// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_settings.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import com.ralmetor.archisnapper5.R

/**
 * Each read calls findViewById again; the plugin caches found views per Activity.
 */
val Activity.ct_toolbar: com.ralmetor.archisnapper5.views.custom.CustomToolbar get() = findViewById(R.id.ct_toolbar)
val Activity.rb_low: android.widget.RadioButton get() = findViewById(R.id.rb_low)
val Activity.rb_normal: android.widget.RadioButton get() = findViewById(R.id.rb_normal)
val Activity.rb_high: android.widget.RadioButton get() = findViewById(R.id.rb_high)
val Activity.cb_reuse_section: android.widget.CheckBox get() = findViewById(R.id.cb_reuse_section)
val Activity.toggle_button_clone_pictures_label: androidx.appcompat.widget.SwitchCompat get() = findViewById(R.id.toggle_button_clone_pictures_label)
val Activity.toggle_button_clone_people: androidx.appcompat.widget.SwitchCompat get() = findViewById(R.id.toggle_button_clone_people)
val Activity.toggle_button_clone_report_status: androidx.appcompat.widget.SwitchCompat get() = findViewById(R.id.toggle_button_clone_report_status)
val Activity.toggle_button_clone_only_not_ok_status: androidx.appcompat.widget.SwitchCompat get() = findViewById(R.id.toggle_button_clone_only_not_ok_status)
val Activity.toggle_button_save_photo: androidx.appcompat.widget.SwitchCompat get() = findViewById(R.id.toggle_button_save_photo)
