// Stand-in for the kotlin-android-extensions synthetic properties of layout button_blue_image.
package kotlinx.android.synthetic.main.button_blue_image.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ralmetor.archisnapper5.R

val View.btn_text: TextView get() = findViewById(R.id.btn_text)
val View.btn_image: AppCompatImageView get() = findViewById(R.id.btn_image)
val View.btn_container: View get() = findViewById(R.id.btn_container)
