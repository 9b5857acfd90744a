// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_signed_reports_list_v2.
package kotlinx.android.synthetic.main.activity_signed_reports_list_v2

import android.app.Activity
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.CustomToolbar

/**
 * Each read calls findViewById again, with no per-Activity cache.
 */
val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.rvData: RecyclerView get() = findViewById(R.id.rvData)
val Activity.vfData: ViewFlipper get() = findViewById(R.id.vfData)
