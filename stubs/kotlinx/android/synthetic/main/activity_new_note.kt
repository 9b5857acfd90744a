// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_new_note (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_new_note

import android.app.Activity
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.R

val Activity.toolbar: CustomToolbar get() = findViewById(R.id.toolbar)
val Activity.edit_text_description_new_note: AppCompatEditText get() = findViewById(R.id.edit_text_description_new_note)
val Activity.recycler_add_standard_text: RecyclerView get() = findViewById(R.id.recycler_add_standard_text)
