// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_picture_viewer (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_picture_viewer

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.view_pager_image: ViewPager get() = findViewById(R.id.view_pager_image)
