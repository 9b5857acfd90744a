// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_restart_after_crash
// (the compiler plugin can't run here): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_restart_after_crash

import android.app.Activity
import android.widget.Button
import com.ralmetor.archisnapper5.R

val Activity.btnContinue: Button get() = findViewById(R.id.btnContinue)
val Activity.btnBackupMenu: Button get() = findViewById(R.id.btnBackupMenu)
