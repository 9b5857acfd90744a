/*
 * Custom row view that inflates its own layout of a title, a description, a count and an icon,
 * then fills them from XML attributes when the view is built from a layout. The init block
 * inflates the children first, and each constructor then stores the attribute set and calls
 * initAttrs, which passes the values it reads to the same public setters callers use later. Text
 * setters take either a string resource or a plain string. The description view is hidden when it
 * is given an empty string, while the count view and the icon are shown or hidden only through
 * their boolean toggles.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import kotlinx.android.synthetic.main.item_project_info.view.*
import org.jetbrains.anko.textColor

class ProjectInfoItem : LinearLayout {

    private var attrs: AttributeSet? = null

    /**
     * Kotlin runs this block after the super call and before either constructor body, so
     * text_title and the other children already exist when initAttrs runs.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_project_info, this, true)
    }

    /**
     * Generates the one-, two- and three-argument constructors; layout inflation uses the
     * two-argument form with the parsed attributes.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        initAttrs()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.attrs = attrs
        initAttrs()
    }

    fun setText(res: Int){
        text_title.text = context.getString(res)
    }

    fun setText(text: String){
        text_title.text = text
    }

    fun setDescriptionText(res: Int){
        setDescriptionText(context.getString(res))
    }

    fun setDescriptionText(text: String){
        // An empty string hides the description, so a row with no description takes no text space.
        text_description.setVisibility(text.isNotEmpty())
        text_description.text = text
    }

    fun setCountText(res: Int){
        text_count.text = context.getString(res)
    }

    fun setCountText(text: String){
        text_count.text = text
    }

    fun imageEnabled(flag : Boolean){
        icon.setVisibility(flag)
    }

    fun textCountEnabled(flag : Boolean){
        text_count.setVisibility(flag)
    }

    fun setImage(@DrawableRes imageRes : Int){
        this.icon.setImageResource(imageRes)
    }

    /**
     * Changes only the colour and text, not the visibility, so a description hidden by an earlier
     * empty string stays hidden.
     */
    fun setNeedSync(){
        text_description.textColor = ContextCompat.getColor(context,R.color.color_red)
        text_description.text = context.getString(R.string.sync_pending)
    }

    fun setNormalText(){
        text_description.textColor = ContextCompat.getColor(context,R.color.color_grey_text_project)
        text_description.text = context.getString(R.string.text_button_coloborate_evaluate_2)
    }

    private fun initAttrs(){
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.ProjectInfoItem, 0, 0
            )

            // Indices into the R.styleable.ProjectInfoItem attribute array
            try {
                // A resource id takes precedence, and a literal string is the fallback:
                // title="@string/x" resolves through resources, and title="Plans" is read as is.
                val textRes = typedArray.getResourceId(3,0)
                val title = if(textRes != 0){
                    resources.getString(textRes)
                } else {
                    typedArray.getString(3).orEmpty()
                }

                val descriptionRes = typedArray.getResourceId(5,0)
                val description = if(descriptionRes != 0){
                    resources.getString(descriptionRes)
                } else {
                    typedArray.getString(5).orEmpty()
                }

                val countRes = typedArray.getResourceId(4,0)
                val count = if(countRes != 0){
                    resources.getString(countRes)
                } else {
                    // Unlike the title and description, which fall back to an empty string, a
                    // missing count shows "0".
                    typedArray.getString(4) ?: "0"
                }

                // Both toggles default to true, so the icon and the count stay visible unless the
                // XML turns them off.
                val iconEnabled = typedArray.getBoolean(2, true)
                val textCountEnable = typedArray.getBoolean(0,true)
                // -1 marks an absent drawable, and in that case the layout's own icon image is
                // left unchanged.
                val imageRes = typedArray.getResourceId(1,-1)

                setText(title)
                setDescriptionText(description)
                setCountText(count)
                imageEnabled(iconEnabled)
                textCountEnabled(textCountEnable)

                if(imageRes != -1){
                    setImage(imageRes)
                }

            } finally {
                // In finally, so the TypedArray is released even when a lookup throws.
                typedArray.recycle()
            }
        }
    }
}
