// Stand-in for the kotlin-android-extensions synthetic properties of layout toolbar_v2.
package kotlinx.android.synthetic.main.toolbar_v2.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.ButtonSync
import com.ralmetor.archisnapper5.views.custom.ButtonTransparentImage

/**
 * Every property here runs findViewById on each read, unlike the plugin's cache in custom View
 * subclasses.
 */
val View.toolbar_layout: LinearLayout get() = findViewById(R.id.toolbar_layout)
val View.back_button: View get() = findViewById(R.id.back_button)
val View.back_button_text: TextView get() = findViewById(R.id.back_button_text)
val View.btn_menu: View get() = findViewById(R.id.btn_menu)
val View.toolbar_button: ButtonTransparentImage get() = findViewById(R.id.toolbar_button)
val View.toolbar_button_second: ButtonTransparentImage get() = findViewById(R.id.toolbar_button_second)
val View.sync_button: ButtonSync get() = findViewById(R.id.sync_button)
val View.toolbar_text: TextView get() = findViewById(R.id.toolbar_text)
val View.search_view: SearchView get() = findViewById(R.id.search_view)
val View.btn_cancel: TextView get() = findViewById(R.id.btn_cancel)
val View.radio_group: RadioGroup get() = findViewById(R.id.radio_group)
val View.radio_group_document: RadioGroup get() = findViewById(R.id.radio_group_document)
val View.search_layout: View get() = findViewById(R.id.search_layout)
