// Stand-in for the kotlin-android-extensions synthetic properties of layout toolbar_observation.
package kotlinx.android.synthetic.main.toolbar_observation.view

import android.view.View
import android.widget.TextView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.ButtonSync
import com.ralmetor.archisnapper5.views.custom.ButtonTransparentImage

/**
 * Each read calls findViewById again; the plugin caches found views inside a custom View subclass.
 */
val View.toolbar_text: TextView get() = findViewById(R.id.toolbar_text)
val View.sync_button: ButtonSync get() = findViewById(R.id.sync_button)
val View.button_filter: ButtonBlueImage get() = findViewById(R.id.button_filter)
val View.toolbar_button: ButtonTransparentImage get() = findViewById(R.id.toolbar_button)
val View.back_button: View get() = findViewById(R.id.back_button)
