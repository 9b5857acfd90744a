// Stand-in for the kotlin-android-extensions synthetic properties of layout button_blue_image (View receivers).
package kotlinx.android.synthetic.main.button_blue_image.view

import android.view.View
import com.ralmetor.archisnapper5.R

val View.btn_container: android.view.View get() = findViewById(R.id.btn_container)
val View.btn_text: android.widget.TextView get() = findViewById(R.id.btn_text)
val View.btn_image: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.btn_image)
