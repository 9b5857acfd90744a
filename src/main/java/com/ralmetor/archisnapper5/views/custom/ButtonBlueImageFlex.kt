/*
 * A lighter variant of ButtonBlueImage that inflates its own layout but reads the same
 * ButtonBlueImage styleable. It applies only the text, image visibility and image attributes. It
 * loads the image through ContextCompat rather than VectorDrawableCompat. With no catch block, an
 * error while reading attributes leaves the constructor after the array is recycled.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setVisibility

import kotlinx.android.synthetic.main.blue_button_image_flex.view.*

class ButtonBlueImageFlex : LinearLayout {
    // Stored only so initAttrs can read it; null means no attributes are applied.
    private var attrs: AttributeSet? = null

    // Provides the constructor overloads that inflation and code use.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.blue_button_image_flex, this, true)
        this.attrs = attrs

        initAttrs()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.blue_button_image_flex, this, true)
        this.attrs = attrs

        initAttrs()
    }

    fun setText(res: Int) {
        btn_text.text = context.getString(res)
    }

    fun setText(text: String) {
        btn_text.text = text
    }

    fun imageEnabled(flag: Boolean){
        btn_image.setVisibility(flag)
    }

    fun setImage(imageRes: Int){
        btn_image.setImageDrawable(ContextCompat.getDrawable(context, imageRes))
    }

    private fun initAttrs() {
        attrs?.let {
            // The indices match ButtonBlueImage's: 6 is the text, 2 the image visibility and 0 the
            // image.
            val a: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonBlueImage, 0, 0)
            try {
                // A string reference resolves through resources; a literal falls back to
                // getString, and a missing value to "".
                val buttonTextResource: Int = a.getResourceId(6, 0)
                val buttonText: String = if (buttonTextResource != 0) {
                    resources.getString(buttonTextResource)
                } else {
                    a.getString(6).orEmpty()
                }
                val hasImage: Boolean = a.getBoolean(2, true)
                // -1 marks an absent image, in which case the layout's own image stays.
                val imageResource: Int = a.getResourceId(0, -1)
                setText(buttonText)
                imageEnabled(hasImage)
                if (imageResource != -1) {
                    setImage(imageResource)
                }
            }  finally {
                a.recycle()
            }
        }
    }
}
