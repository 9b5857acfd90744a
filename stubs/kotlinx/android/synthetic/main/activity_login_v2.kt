// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_login_v2 (the compiler
// plugin can't run here): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_login_v2

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralmetor.archisnapper5.R

val Activity.text_view_header: TextView get() = findViewById(R.id.text_view_header)
val Activity.iv_logo: ImageView get() = findViewById(R.id.iv_logo)
val Activity.button_login: Button get() = findViewById(R.id.button_login)
val Activity.icon_visibility: ImageView get() = findViewById(R.id.icon_visibility)
val Activity.et_email: EditText get() = findViewById(R.id.et_email)
val Activity.et_password: EditText get() = findViewById(R.id.et_password)
val Activity.tv_error: TextView get() = findViewById(R.id.tv_error)
