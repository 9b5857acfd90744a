// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_sign_pdf_report (the compiler
// plugin can't run here): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_sign_pdf_report

import android.app.Activity
import android.widget.ViewSwitcher
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralmetor.archisnapper5.R

val Activity.vsMain: ViewSwitcher get() = findViewById(R.id.vsMain)
val Activity.fabStartEdit: FloatingActionButton get() = findViewById(R.id.fabStartEdit)
val Activity.fabUpload: FloatingActionButton get() = findViewById(R.id.fabUpload)
