// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_subcontractor_project_list_v2.
package kotlinx.android.synthetic.main.activity_subcontractor_project_list_v2

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.CustomToolbar

/**
 * Every property here runs findViewById on each read, unlike the plugin's per-Activity cache.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.rlContractorActions: LinearLayout get() = findViewById(R.id.rlContractorActions)
val Activity.llNeedHelpSection: LinearLayout get() = findViewById(R.id.llNeedHelpSection)
val Activity.navigation_menu_need_mail: TextView get() = findViewById(R.id.navigation_menu_need_mail)
val Activity.button_see_own_projects: TextView get() = findViewById(R.id.button_see_own_projects)
val Activity.button_log_out: TextView get() = findViewById(R.id.button_log_out)
val Activity.text_view_mail_header_nav_menu: TextView get() = findViewById(R.id.text_view_mail_header_nav_menu)
val Activity.side_menu_version: TextView get() = findViewById(R.id.side_menu_version)
val Activity.separator_3: View get() = findViewById(R.id.separator_3)
val Activity.side_menu_staging_environment_active: TextView get() = findViewById(R.id.side_menu_staging_environment_active)
val Activity.rvData: RecyclerView get() = findViewById(R.id.rvData)
val Activity.pbSyncStatusProgress: ProgressBar get() = findViewById(R.id.pbSyncStatusProgress)
val Activity.tvSyncStatus: TextView get() = findViewById(R.id.tvSyncStatus)
val Activity.flBottomLoading: FrameLayout get() = findViewById(R.id.flBottomLoading)
val Activity.contentView: LinearLayout get() = findViewById(R.id.contentView)
