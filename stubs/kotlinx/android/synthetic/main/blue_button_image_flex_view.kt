// Stand-in for the kotlin-android-extensions synthetic properties of layout blue_button_image_flex.
package kotlinx.android.synthetic.main.blue_button_image_flex.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralmetor.archisnapper5.R

val View.btn_text: TextView get() = findViewById(R.id.btn_text)
val View.btn_image: ImageView get() = findViewById(R.id.btn_image)
