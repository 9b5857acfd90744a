// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_common_list_screen.
package kotlinx.android.synthetic.main.activity_common_list_screen

import android.app.Activity
import com.ralmetor.archisnapper5.R

val Activity.toolbar: com.ralmetor.archisnapper5.views.custom.CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.recycler: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recycler)
