// Stand-in for the kotlin-android-extensions synthetic properties of layout item_owner_photo_v2.
package kotlinx.android.synthetic.main.item_owner_photo_v2.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralmetor.archisnapper5.R

/**
 * An absent id fails on access, unlike the plugin's null.
 */
val View.ivOwnerObservationPhoto: AppCompatImageView get() = findViewById(R.id.ivOwnerObservationPhoto)
val View.tvOwnerObservationDate: AppCompatTextView get() = findViewById(R.id.tvOwnerObservationDate)
