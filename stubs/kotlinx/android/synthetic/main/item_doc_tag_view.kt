// Stand-in for the kotlin-android-extensions synthetic properties of layout item_doc_tag (View receivers).
package kotlinx.android.synthetic.main.item_doc_tag.view

import android.view.View
import com.ralmetor.archisnapper5.R

val View.text_item: android.widget.TextView get() = findViewById(R.id.text_item)
val View.circle_background: android.view.View get() = findViewById(R.id.circle_background)
