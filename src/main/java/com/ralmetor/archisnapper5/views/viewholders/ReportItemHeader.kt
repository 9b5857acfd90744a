/*
 * Binds the report header row in a RecyclerView list: title, weather and contact text, a project
 * text field and filter and PDF buttons. Arrow images and three optional sections are not kept as
 * fields; instead the methods find them in itemView on each call and show or hide them, so the
 * adapter can reconfigure a recycled header every time it binds.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

class ReportItemHeader(item: View) : RecyclerView.ViewHolder(item) {

    /**
     * Resolved once in the constructor with non-null types, so a header layout missing any of
     * these ids fails as soon as the holder is created.
     */
    val buttonLayout: LinearLayout = item.findViewById(R.id.button_layout)
    val projectLayout: LinearLayout = item.findViewById(R.id.project_layout)
    val titleText: AppCompatTextView = item.findViewById(R.id.text_title)
    val weatherButton: AppCompatTextView = item.findViewById(R.id.weather_button)
    val textContactDescription: AppCompatTextView = item.findViewById(R.id.text_contact_description)
    val editTextProject: AppCompatEditText = item.findViewById(R.id.project_edit_text)
    val buttonFilter: ButtonBlueImage = item.findViewById(R.id.button_filter)
    val buttonPdf: ButtonBlueImage = item.findViewById(R.id.button_pdf)

    /**
     * Each arrow method sets both images, leaving the top one, the bottom one or neither shown.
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

    /**
     * The flag defaults to true, so a call with no argument shows the section; pass false to hide
     * it.
     */
    fun visibilityContactsDescriptionText(isVisible: Boolean = true) {
        itemView.findViewById<LinearLayout>(R.id.contact_description_layout).setVisibility(isVisible)
    }

    fun visibilityObservationButtons(isVisible: Boolean = true) {
        itemView.findViewById<LinearLayout>(R.id.observations_layout).setVisibility(isVisible)
    }

    /**
     * This looks up the same project_layout view that projectLayout already holds, so the two stay
     * in step.
     */
    fun visibilityProjectLayout(isVisible: Boolean = true) {
        itemView.findViewById<LinearLayout>(R.id.project_layout).setVisibility(isVisible)
    }
}
