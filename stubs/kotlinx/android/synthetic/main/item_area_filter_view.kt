// Stand-in for the kotlin-android-extensions synthetic properties of layout item_area_filter (View receivers).
package kotlinx.android.synthetic.main.item_area_filter.view

import android.view.View
import com.ralmetor.archisnapper5.R

val View.image_check: android.view.View get() = findViewById(R.id.image_check)
val View.tv_name: android.widget.TextView get() = findViewById(R.id.tv_name)
val View.item_section: android.view.View get() = findViewById(R.id.item_section)
