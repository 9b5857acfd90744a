/*
 * Custom LinearLayout that inflates a toolbar and keeps its title clear of whichever side buttons
 * are visible. Every setter that changes the title, the back text or a side button calls
 * configureTitleText, which waits 150 ms, adds up the widths of the visible buttons on each side
 * and pads the title to match. The same recalculation is registered on toolbar_layout through
 * setObserver. The search methods show and hide a cancel button and radio groups inside one shared
 * AutoTransition, so those changes animate. The accessors hand inner views to callers for wiring.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.isVisible
import com.ralmetor.archisnapper5.utils.extensions.postDelay
import com.ralmetor.archisnapper5.utils.extensions.px
import com.ralmetor.archisnapper5.utils.extensions.screenWidth
import com.ralmetor.archisnapper5.utils.extensions.setObserver
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.utils.extensions.hide
import kotlinx.android.synthetic.main.toolbar_v2.view.*

class CustomToolbar : LinearLayout {

    // Shared by every search open and close method; init sets its duration to 100 ms.
    var autoTransition: AutoTransition = AutoTransition()

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr)

    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int,
                defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    init {
        // Attaching to this layout must happen before any synthetic view reference such as
        // toolbar_layout is used.
        LayoutInflater.from(context).inflate(R.layout.toolbar_v2, this, true)

        autoTransition.duration = 100
        setObserver(toolbar_layout) { configureTitleText() }
    }

    private fun configureTitleText() {
        // The delay gives newly shown or hidden buttons time to lay out before their widths are
        // read.
        postDelay(150) {
            // Left adds the back and menu buttons and right adds the three action buttons; an
            // invisible button adds 0.
            val left = back_button.run { if (isVisible()) back_button.width else 0 } +
                    btn_menu.run { if (isVisible()) btn_menu.width else 0 }

            val right = toolbar_button.run { if (isVisible()) toolbar_button.width else 0 } +
                    toolbar_button_second.run { if (isVisible()) toolbar_button_second.width else 0 } +
                    sync_button.run { if (isVisible()) sync_button.width else 0 }

            val margin = px(context, R.dimen.toolbar_margin)
            val screenWidth = screenWidth(context)
            val any = left > right
            val i = if (any) left else right
            // Taking the wider side plus 6 px and using it on both edges keeps the title centred;
            // with left 100 and right 40 this gives 106.
            val padding = i + 6

            // Example on a 1080 px screen with margin 16 and padding 106: a 300 px title gives 540
            // - 106 - 16 = 418 > 150, so both sides get 106. A 900 px title gives 418 < 450, so
            // the padding becomes 106 on the left and 46 on the right.
            val title = toolbar_text.paint.measureText(toolbar_text.text.toString())

            // Centre the title with equal padding if it fits, otherwise pad each side by its own buttons
            if ((screenWidth / 2) - padding - margin > (title / 2)) {
                toolbar_text.setPadding(padding, 0, padding, 0)
            } else {
                toolbar_text.setPadding(left + 6, 0, right + 6, 0)
            }
        }
    }

    fun setTitle(res: Int) {
        // The string is resolved through the view's context and then follows the same path as a
        // plain string.
        val str = context.getString(res)
        setTitle(str)
    }

    fun setTitle(title: String) {
        toolbar_text.text = title
        configureTitleText()
    }

    fun setBackButtonText(res: Int) {
        val backButtonText = context.getString(res)
        setBackButtonText(backButtonText)
    }

    fun setBackButtonText(text: String) {
        back_button_text.text = text
        configureTitleText()
    }

    val syncButton: ButtonSync get() = sync_button
    fun getSearchView(): SearchView = this.search_view
    // The JvmName keeps this getter from clashing on the JVM with getSearchView() declared just
    // above.
    val searchView: SearchView @JvmName("searchView") get() = getSearchView()
    val sideMenu get() = btn_menu
    fun getSearchCancelButton() = btn_cancel
    // Named for the same reason as searchView, to avoid a clash with getSearchCancelButton().
    val searchCancelButton @JvmName("searchCancelButton") get() = getSearchCancelButton()
    val radioButtonLayout get() = radio_group
    fun getRadioButtonDocumentLayout() = radio_group_document

    fun getMenuButton() = btn_menu
    fun getToolbarButton() = toolbar_button
    fun getToolbarLayout(): LinearLayout = toolbar_layout

    fun getToolbarSecondButton() = toolbar_button_second

    fun setBackButton(listener: () -> Unit) {
        back_button.show()
        // Each call replaces the previous click listener.
        back_button.setOnClickListener { listener.invoke() }
        configureTitleText()
    }

    fun showSideMenu() {
        btn_menu.show()
        configureTitleText()
    }

    fun setToolbarButton(text: String, listener: () -> Unit) {
        toolbar_button.show()
        toolbar_button.setText(text)
        toolbar_button.setOnClickListener { listener.invoke() }
        configureTitleText()
    }

    fun setToolbarSecondButton(text: String, listener: () -> Unit) {
        toolbar_button_second.show()
        toolbar_button_second.setText(text)
        toolbar_button_second.setOnClickListener { listener.invoke() }
        configureTitleText()
    }

    fun showSyncButton() {
        sync_button.show()
        configureTitleText()
    }

    fun hideSyncButton() {
        sync_button.hide()
        configureTitleText()
    }

    fun showToolbarButton() {
        toolbar_button.show()
        configureTitleText()
    }

    fun hideToolbarButton() {
        toolbar_button.hide()
        configureTitleText()
    }

    fun showSecondToolbarButton() {
        toolbar_button_second.show()
        configureTitleText()
    }

    fun hideSecondToolbarButton() {
        toolbar_button_second.hide()
        configureTitleText()
    }

    fun setSearchActive(active: Boolean) {
        // Only switches the search layout's visibility; title padding is not recalculated.
        search_layout.setVisibility(active)
    }

    fun openSearch() {
        // The selection is reset to rbAll before the group appears.
        radio_group.check(com.ralmetor.safetysnapper5.R.id.rbAll)
        // The transition must begin before the visibility changes so that both the old and new
        // states are captured.
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        btn_cancel.show()
        radio_group.show()
    }

    fun closeSearch() {
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        radio_group.hide()
        btn_cancel.hide()
    }

    // Contact search shows only the cancel button, with no radio group.
    fun openContactSearch() {
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        btn_cancel.show()
    }

    fun closeContactSearch() {
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        btn_cancel.hide()
    }

    fun openSearchDocument() {
        // Document search uses its own radio group, reset to rbAll_doc.
        radio_group_document.check(R.id.rbAll_doc)
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        btn_cancel.show()
        radio_group_document.show()
    }

    fun closeSearchDocument() {
        TransitionManager.beginDelayedTransition(toolbar_layout, autoTransition)
        radio_group_document.hide()
        btn_cancel.hide()
    }
}
