/*
 * Holds the views of one photo row for a RecyclerView adapter. Each child is looked up by id once,
 * when the holder is built, so the adapter can rebind the row without searching the view tree
 * again.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

class ReportPhoto(item: View): RecyclerView.ViewHolder(item) {

    val buttonLayout: RelativeLayout         = item.findViewById(R.id.button_layout)
    val image: AppCompatImageView            = item.findViewById(R.id.image)
    val text: AppCompatTextView              = item.findViewById(R.id.text)
    val buttonSketch: ButtonBlueImage        = item.findViewById(R.id.button_sketch)
    val buttonDelete: ButtonBlueImage        = item.findViewById(R.id.button_delete)

    /**
     * Only buttonLayout's visibility changes here. The image, the text and the two buttons are not
     * touched directly. The flag is passed to the project's setVisibility extension.
     */
    fun setHeaderVisibility(isVisible: Boolean) {
        buttonLayout.setVisibility(isVisible)
    }
}
