/*
 * Toolbar layout with a title, a back button, a text button, a sync button and a filter button,
 * inflated by the init block for every constructor. Callers reach the child buttons through the
 * exposed properties and getter. The back and text buttons are made visible only when a click
 * handler is attached to them.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.transition.AutoTransition
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.show
import kotlinx.android.synthetic.main.toolbar_observation.view.*

class ToolbarObservation : LinearLayout {

    var autoTransition = AutoTransition()

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_observation, this, true)
          // Duration in milliseconds for callers that run transitions with this instance.
          autoTransition.duration = 100
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    fun setTitle(res: Int){
        setTitle(context.getString(res))
    }

    fun setTitle(title : String){
        toolbar_text.text = title
    }

    // Resolves the child view on every read instead of caching a reference to it.
    val syncButton : ButtonSync
        get() = sync_button

    val filterButton : ButtonBlueImage
        get() = button_filter

    fun getToolbarButton(): ButtonTransparentImage{
        return toolbar_button
    }

    // Calling this again replaces the earlier handler, because a view keeps only one click
    // listener.
    fun setBackButton(listener : () -> Unit){
        back_button.show()
        back_button.setOnClickListener {
            listener()
        }
    }

    // The text is applied together with the handler, so the button is never shown without its
    // label.
    fun setToolbarButton(text : String, listener: () -> Unit){
        toolbar_button.show()
        toolbar_button.setText(text)
        toolbar_button.setOnClickListener {
            listener()
        }
    }

    fun showSyncButton(){
        sync_button.show()
    }

    fun hideSyncButton(){
        sync_button.setVisibility(false)
    }
}
