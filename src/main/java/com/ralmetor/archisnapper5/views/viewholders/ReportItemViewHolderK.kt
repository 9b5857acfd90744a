/*
 * Holds the views of one checklist report row and switches them between display states. Most child
 * views are looked up once by id when the holder is built, and the public methods then flip paired
 * visibilities (photos against their empty text, description against its empty text), size the
 * info layout from which text views are showing, and switch the row between compact and full
 * modes. The compact and full modes find their views by id again instead of using the cached
 * fields, and compact mode also colors the item name from a status string. A top-level extension
 * delays a callback until a view has been laid out with a real size.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.dpToPx
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.views.base.CloneSearchableSpinner
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.LinkTextView
import info.hoang8f.android.segmented.SegmentedGroup
import org.jetbrains.anko.textColor

class ReportItemViewHolderK(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item layout must contain every id below; a missing id gives a null platform value, and
     * storing it in these non-null properties throws when the holder is created.
     */
    val areaSpinner: CloneSearchableSpinner = itemView.findViewById (R.id.activity_checklist_area_spinner)
    val containerAssigness: FrameLayout = itemView.findViewById(R.id.container_assignees)
    val picturesContainer: FrameLayout = itemView.findViewById(R.id.cell_checklist_item_pictures_container)
    val buttonChecklistItemPictureAdd: FrameLayout = itemView.findViewById(R.id.cell_checklist_item_picture_add)
    val containerDescriptionNote: FrameLayout = itemView.findViewById(R.id.cell_checklist_item_description_container)
    val linInfloLayout: LinearLayout = itemView.findViewById(R.id.info_layout)
    val locateButton: RelativeLayout = itemView.findViewById (R.id.cell_checklist_item_locate)
    val itemName: AppCompatTextView = itemView.findViewById (R.id.checklist_item_text)
    val responsiblesBadge: AppCompatTextView = itemView.findViewById(R.id.cell_checklist_item_responsibles_badge)
    val textData: AppCompatTextView = itemView.findViewById (R.id.checklist_item_text_data)
    val itemExtraInfo: AppCompatTextView = itemView.findViewById (R.id.checklist_item_text_extra_info)
    val locateText: AppCompatTextView = itemView.findViewById (R.id.cell_checklist_item_locate_text)
    val photosText: AppCompatTextView = itemView.findViewById (R.id.photo_add_text)
    val moreButton: ButtonBlueImage = itemView.findViewById (R.id.more_button)
    val tvAddNewLocation: AppCompatTextView = itemView.findViewById (R.id.tvAddNewLocation)
    val uncheckedButton: RadioButton = itemView.findViewById(R.id.cell_checklist_item_status_not_checked)
    val notOkButton: RadioButton = itemView.findViewById(R.id.cell_checklist_item_status_not_ok)
    val okButton: RadioButton = itemView.findViewById(R.id.cell_checklist_item_status_ok)
    val statusSegment: SegmentedGroup = itemView.findViewById(R.id.checklist_status)
    val recyclerInnerLayout: RecyclerView = itemView.findViewById(R.id.image_layout)
    val locationSeparator: View = itemView.findViewById (R.id.separator)
    val buttonCheckListItemNoteAdd: View = itemView.findViewById (R.id.cell_checklist_item_note_add)
    val areaButton: View = itemView.findViewById (R.id.cell_checklist_item_area)
    val areaText: AppCompatTextView = itemView.findViewById (R.id.area_name)
    val bottomLine: AppCompatImageView = itemView.findViewById (R.id.separator_bottom)
    val emptyTextPhotos: AppCompatTextView = itemView.findViewById(R.id.empty_text_images)
    val emptyTextDescription: AppCompatTextView = itemView.findViewById(R.id.empty_text_description)
    val descriptionText: AppCompatTextView = itemView.findViewById(R.id.description_add_text)
    /**
     * The two description lines are private and reached only through getDescriptionTextViews and
     * the visibility methods.
     */
    private val textDescription1: AppCompatTextView = itemView.findViewById(R.id.description_text_1)
    private val textDescription2: AppCompatTextView = itemView.findViewById(R.id.description_text_2)


    /**
     * It reads the current visibility of the two text views, so call it after changing them. The
     * minimum width is 8dp on each side, plus 32dp when the extra info shows and 88dp when the
     * data text shows. With both showing that is 8+32+88+8 = 136dp; with neither it is 16dp.
     */
    fun updateInfoLayoutMinWidth() {
        val itemExtraInfoVisible = itemExtraInfo.visibility == View.VISIBLE
        val textDataVisible = textData.visibility == View.VISIBLE
        var newMinWidth = dpToPx(itemExtraInfo, 8f)
        if (itemExtraInfoVisible)
            newMinWidth += dpToPx(itemExtraInfo, 32f)
        if (textDataVisible)
            newMinWidth += dpToPx(itemExtraInfo, 88f)
        newMinWidth += dpToPx(itemExtraInfo, 8f)
        updateLinInfoMinWidth(newMinWidth)
    }

    private fun updateLinInfoMinWidth(newMinWidth: Int) {
        // This cast requires the info layout's parent to be a ConstraintLayout, or it throws
        // ClassCastException. The minimum width only takes effect when the view's width is set to
        // match constraints.
        val linearParams = linInfloLayout.layoutParams as ConstraintLayout.LayoutParams
        linearParams.matchConstraintMinWidth = newMinWidth
        // Assigning the params back and requesting layout makes the parent measure again with the
        // new minimum.
        linInfloLayout.layoutParams = linearParams
        linInfloLayout.invalidate()
        linInfloLayout.requestLayout()
    }

    fun getDescriptionTextViews(): Array<AppCompatTextView> {
        // Each call builds a new array, with the first description line at index 0.
        return arrayOf(textDescription1, textDescription2)
    }

    fun setPhotoVisibility(visible: Boolean) {
        if (visible) {
            // The placeholder is made INVISIBLE rather than GONE, so it keeps its space while the
            // photo list shows.
            emptyTextPhotos.setVisibility(View.INVISIBLE)
            recyclerInnerLayout.setVisibility(View.VISIBLE)
        } else {
            emptyTextPhotos.setVisibility(View.VISIBLE)
            recyclerInnerLayout.setVisibility(View.GONE)
        }
    }

    fun setDescriptionVisibility(visible: Boolean) {
        if (visible) {
            emptyTextDescription.setVisibility(View.INVISIBLE)
            textDescription1.setVisibility(View.VISIBLE)
            textDescription2.setVisibility(View.VISIBLE)
        } else {
            emptyTextDescription.setVisibility(View.VISIBLE)
            textDescription1.setVisibility(View.GONE)
            textDescription2.setVisibility(View.GONE)
        }
    }

    /**
     * The status picks the name color: "ok" gives color_ok, "not_ok" gives color_nOK, and any
     * other string gives the blue button color. The detail views are then hidden.
     */
    fun setCompactView(status: String) {
        // This local shadows the itemName property with the same view and requires it to be a
        // LinkTextView.
        val itemName = itemView.findViewById<LinkTextView>(R.id.checklist_item_text)

        val color = if (("ok" == status))
            R.color.color_ok
        else
            if ("not_ok" == status)
                R.color.color_nOK
            else
                R.color.color_button_blue

        itemName.textColor = ContextCompat.getColor(itemName.context, color)

        setCompatVisibility(false)
    }

    /**
     * Showing everything makes both the empty placeholders and their content visible.
     * setPhotoVisibility and setDescriptionVisibility must be called after this if only one of
     * each pair should show.
     */
    fun setFullView() {
        itemView.findViewById<LinkTextView>(R.id.checklist_item_text).textColor = ContextCompat.getColor(itemView.findViewById<LinkTextView>(R.id.checklist_item_text).context, R.color.color_button_blue)
        setCompatVisibility(true)
    }

    /**
     * The status segment, assignees, photo and description blocks, note button, locate button and
     * area button follow the flag. The item name, info layout and more button are left as they
     * are.
     */
    private fun setCompatVisibility(isVisible: Boolean) {
        setVisibility(itemView.findViewById<SegmentedGroup>(R.id.checklist_status), isVisible)
        setVisibility(itemView.findViewById<FrameLayout>(R.id.container_assignees), isVisible)

        setVisibility(itemView.findViewById<AppCompatTextView>(R.id.empty_text_images), isVisible)
        setVisibility(itemView.findViewById<RecyclerView>(R.id.image_layout), isVisible)

        setVisibility(itemView.findViewById<FrameLayout>(R.id.cell_checklist_item_pictures_container), isVisible)
        setVisibility(itemView.findViewById<FrameLayout>(R.id.cell_checklist_item_picture_add), isVisible)
        setVisibility(itemView.findViewById<FrameLayout>(R.id.cell_checklist_item_description_container), isVisible)
        setVisibility(itemView.findViewById<FrameLayout>(R.id.cell_checklist_item_note_add), isVisible)
        setVisibility(itemView.findViewById<AppCompatTextView>(R.id.empty_text_description), isVisible)
        setVisibility(itemView.findViewById<AppCompatTextView>(R.id.description_text_1), isVisible)
        setVisibility(itemView.findViewById<AppCompatTextView>(R.id.description_text_2), isVisible)
        setVisibility(itemView.findViewById<RelativeLayout>(R.id.cell_checklist_item_locate), isVisible)
        setVisibility(itemView.findViewById<FrameLayout>(R.id.cell_checklist_item_area), isVisible)
    }

}

// Runs the callback once, as soon as the view has been laid out with a non-zero size.
fun <T : View> T.afterMeasured(callback: T.() -> Unit) {
    // The listener runs on every global layout pass until the size check below succeeds.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes that leave the view with zero width or height are skipped, and the
            // listener stays attached until a later pass.
            if (measuredWidth > 0 && measuredHeight > 0) {
                // The listener is removed before the callback runs, so a layout started by the
                // callback cannot run it a second time.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback()
            }
        }
    })
}
