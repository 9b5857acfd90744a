// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_checklists.
package kotlinx.android.synthetic.main.activity_checklists

import android.app.Activity
import com.ralmetor.archisnapper5.R

/**
 * Each read calls findViewById again; the plugin caches found views per Activity.
 */
val Activity.toolbar: com.ralmetor.archisnapper5.views.custom.CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.recycler_checklists: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recycler_checklists)
val Activity.empty_checklists_card_view: android.view.View get() = findViewById(R.id.empty_checklists_card_view)
