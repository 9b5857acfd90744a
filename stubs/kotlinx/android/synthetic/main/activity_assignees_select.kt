// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_assignees_select.
package kotlinx.android.synthetic.main.activity_assignees_select

import android.app.Activity
import com.ralmetor.archisnapper5.R

val Activity.toolbar: com.ralmetor.archisnapper5.views.custom.CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.recycler: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recycler)
