// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_project_info_v2.
package kotlinx.android.synthetic.main.activity_project_info_v2

import android.app.Activity
import com.ralmetor.archisnapper5.R

/**
 * Every property here runs findViewById on each read, unlike the plugin's per-Activity cache.
 */
val Activity.toolbar: com.ralmetor.archisnapper5.views.custom.CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_text: android.widget.TextView get() = findViewById(R.id.toolbar_text)
val Activity.back_button: android.view.View get() = findViewById(R.id.back_button)
val Activity.sync_button: com.ralmetor.archisnapper5.views.custom.ButtonSync get() = findViewById(R.id.sync_button)
val Activity.progress_bar_layout: android.view.View get() = findViewById(R.id.progress_bar_layout)
val Activity.project_info_name: android.widget.TextView get() = findViewById(R.id.project_info_name)
val Activity.project_info_description: android.widget.TextView get() = findViewById(R.id.project_info_description)
val Activity.rel_open_map_owner: android.view.View get() = findViewById(R.id.rel_open_map_owner)
val Activity.button_open_maps: android.view.View get() = findViewById(R.id.button_open_maps)
val Activity.button_field_reports_sites: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_field_reports_sites)
val Activity.button_observations_to_do_project: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_observations_to_do_project)
val Activity.button_contacts_project: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_contacts_project)
val Activity.button_colaborate: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_colaborate)
val Activity.button_internal_notes_project_info: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_internal_notes_project_info)
val Activity.button_internal_pictures_project: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_internal_pictures_project)
val Activity.button_documents_project_info: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_documents_project_info)
val Activity.button_check_in_at_work_project: com.ralmetor.archisnapper5.views.custom.ProjectInfoItem get() = findViewById(R.id.button_check_in_at_work_project)
