/*
 * Holds the views of the header row of the photo list, and shows or hides its button bar and
 * empty-photo area together.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

class ReportPhotoHeader(item: View): RecyclerView.ViewHolder(item) {

    val buttonLayout: LinearLayout   = item.findViewById(R.id.button_layout)
    val emptyLayout: LinearLayout    = item.findViewById(R.id.empty_photo_layout)
    /**
     * The field names differ from the ids they look up: buttonPhoto reads button_filter, and
     * buttonMore reads button_pdf.
     */
    val buttonPhoto: ButtonBlueImage = item.findViewById(R.id.button_filter)
    val buttonMore: ButtonBlueImage  = item.findViewById(R.id.button_pdf)

    /**
     * Both layouts get the same flag, so this call never leaves one shown and the other hidden.
     */
    fun setHeaderVisibility(isVisible: Boolean) {
        buttonLayout.setVisibility(isVisible)
        emptyLayout.setVisibility(isVisible)
    }
}
