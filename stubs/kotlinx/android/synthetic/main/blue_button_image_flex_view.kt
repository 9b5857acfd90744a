// Stand-in for the kotlin-android-extensions synthetic properties of layout blue_button_image_flex (View receivers).
package kotlinx.android.synthetic.main.blue_button_image_flex.view

import android.view.View
import com.ralmetor.archisnapper5.R

val View.btn_text: android.widget.TextView get() = findViewById(R.id.btn_text)
val View.btn_image: android.widget.ImageView get() = findViewById(R.id.btn_image)
