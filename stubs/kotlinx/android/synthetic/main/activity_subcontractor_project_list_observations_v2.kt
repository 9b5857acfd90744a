// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_subcontractor_project_list_observations_v2.
package kotlinx.android.synthetic.main.activity_subcontractor_project_list_observations_v2

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.ToolbarObservation

/**
 * Each read calls findViewById again; the plugin caches found views per Activity.
 */
val Activity.toolbar: ToolbarObservation get() = findViewById(R.id.toolbar)
val Activity.rvData: RecyclerView get() = findViewById(R.id.rvData)
val Activity.pbSyncStatusProgress: ProgressBar get() = findViewById(R.id.pbSyncStatusProgress)
val Activity.tvSyncStatus: TextView get() = findViewById(R.id.tvSyncStatus)
val Activity.flBottomLoading: FrameLayout get() = findViewById(R.id.flBottomLoading)
