// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_subcontractor_observation_chat_v2.
package kotlinx.android.synthetic.main.activity_subcontractor_observation_chat_v2

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.views.custom.CustomToolbar

/**
 * Every property here runs findViewById on each read, unlike the plugin's per-Activity cache.
 */
val Activity.contentView: FrameLayout get() = findViewById(R.id.contentView)
val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.btnSend: TextView get() = findViewById(R.id.btnSend)
val Activity.btnImportPhoto: TextView get() = findViewById(R.id.btnImportPhoto)
val Activity.rvData: RecyclerView get() = findViewById(R.id.rvData)
val Activity.etMessage: EditText get() = findViewById(R.id.etMessage)
