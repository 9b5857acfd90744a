// Stand-in for the kotlin-android-extensions synthetic properties of layout item_view_picture_big.
package kotlinx.android.synthetic.main.item_view_picture_big.view

import android.view.View
import android.widget.ImageView
import com.ralmetor.archisnapper5.R

val View.item_image: ImageView get() = findViewById(R.id.item_image)
