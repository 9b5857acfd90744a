/*
 * Binds the views of one collapsible category section row in a RecyclerView list: a title, a
 * tappable layout and an add button, plus a pair of top and bottom arrow images that the three
 * arrow methods switch between.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

class ReportCategorySectionItem(item: View) : RecyclerView.ViewHolder(item) {

    /**
     * These are resolved once in the constructor and declared non-null, so a row layout lacking
     * any of these ids fails as soon as the holder is created.
     */
    val buttonLayout: LinearLayout = item.findViewById(R.id.button_layout)
    val titleText: AppCompatTextView = item.findViewById(R.id.text_title)
    val buttonAdd: ButtonBlueImage = item.findViewById(R.id.button_add)

    /**
     * Arrow views are looked up again on every call rather than cached, and each method sets both
     * arrows so no earlier state is left behind.
     */
    fun setUpArrowActive() {
        itemView.findViewById<AppCompatImageView>(R.id.arrow_top).show()
        itemView.findViewById<AppCompatImageView>(R.id.arrow_bottom).hide()
    }

    fun setDownArrowActive() {
        itemView.findViewById<AppCompatImageView>(R.id.arrow_top).hide()
        itemView.findViewById<AppCompatImageView>(R.id.arrow_bottom).show()
    }

    fun hideArrows() {
        itemView.findViewById<AppCompatImageView>(R.id.arrow_top).hide()
        itemView.findViewById<AppCompatImageView>(R.id.arrow_bottom).hide()
    }

}
