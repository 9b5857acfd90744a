// Stand-in for the kotlin-android-extensions synthetic properties of layout item_project_info.
package kotlinx.android.synthetic.main.item_project_info.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralmetor.archisnapper5.R

val View.text_title: TextView get() = findViewById(R.id.text_title)
val View.text_description: TextView get() = findViewById(R.id.text_description)
val View.text_count: TextView get() = findViewById(R.id.text_count)
val View.icon: ImageView get() = findViewById(R.id.icon)
