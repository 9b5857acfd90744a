// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_check_in_at_work (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_check_in_at_work

import android.app.Activity
import android.webkit.WebView
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.web_view: WebView get() = findViewById(R.id.web_view)
