// Stand-in for the kotlin-android-extensions synthetic properties of layout item_project_info (View receivers).
package kotlinx.android.synthetic.main.item_project_info.view

import android.view.View
import com.ralmetor.archisnapper5.R

val View.text_title: android.widget.TextView get() = findViewById(R.id.text_title)
val View.text_description: android.widget.TextView get() = findViewById(R.id.text_description)
val View.text_count: android.widget.TextView get() = findViewById(R.id.text_count)
val View.icon: android.widget.ImageView get() = findViewById(R.id.icon)
