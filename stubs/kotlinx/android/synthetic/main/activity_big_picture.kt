// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_big_picture (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_big_picture

import android.app.Activity
import android.widget.ImageView
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.view_big_pictures_photo: ImageView get() = findViewById(R.id.view_big_pictures_photo)
