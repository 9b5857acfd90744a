/*
 * Binds the views of one selectable contact row in a RecyclerView list, exposing its name,
 * position, selection mark and tappable layout for an adapter to fill.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R

class ReportContactItem(
    item: View
) : RecyclerView.ViewHolder(item) {
    /**
     * All four are looked up once in the constructor; a missing id fails at creation.
     */
    val buttonLayout: FrameLayout = item.findViewById(R.id.button_layout)
    val textName: AppCompatTextView = item.findViewById(R.id.text_name)
    val textPosition: AppCompatTextView = item.findViewById(R.id.text_position)
    val selectedImage: AppCompatImageView = item.findViewById(R.id.image_selected)
}
