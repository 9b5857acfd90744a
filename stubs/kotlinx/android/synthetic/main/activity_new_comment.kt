// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_new_comment (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_new_comment

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.ralmetor.archisnapper5.R

val Activity.toolbar_actionbar_simple_comment: Toolbar get() = findViewById(R.id.toolbar_actionbar_simple_comment)
val Activity.edit_text_comment: EditText get() = findViewById(R.id.edit_text_comment)
val Activity.button_save_comment: Button get() = findViewById(R.id.button_save_comment)
