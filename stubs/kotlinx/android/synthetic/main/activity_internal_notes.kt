// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_internal_notes (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_internal_notes

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

/**
 * Each read calls findViewById again; the plugin caches found views per Activity.
 */
val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.recycler_internal_notes: RecyclerView get() = findViewById(R.id.recycler_internal_notes)
val Activity.empty_internal_note_card_view: View get() = findViewById(R.id.empty_internal_note_card_view)
val Activity.text_view_header_empty_card_internal_note: TextView get() = findViewById(R.id.text_view_header_empty_card_internal_note)
val Activity.text_view_description_empty_card_internal_note: TextView get() = findViewById(R.id.text_view_description_empty_card_internal_note)
