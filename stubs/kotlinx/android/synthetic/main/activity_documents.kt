// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_documents (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_documents

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

/**
 * Every property here runs findViewById on each read, unlike the plugin's per-Activity cache.
 */
val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
val Activity.recycler_documents: RecyclerView get() = findViewById(R.id.recycler_documents)
val Activity.empty_documents_card_view: View get() = findViewById(R.id.empty_documents_card_view)
val Activity.search_view: MaterialSearchView get() = findViewById(R.id.search_view)
