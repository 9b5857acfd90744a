/*
 * A compound button with an optional icon and label, which inflates its layout and then configures
 * itself from the ButtonBlueImage styleable attributes. The constructor keeps the AttributeSet in
 * a field, and initAttrs reads the text, text visibility, image visibility, image resource and red
 * flag from it, then routes them through the same public setters callers use. setRedColor and
 * setBlueColor resolve one color and apply it to the container background, the label and the icon
 * tint. The inflate must come before initAttrs because every setter looks up child views by id.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.margin
import com.ralmetor.archisnapper5.utils.extensions.setVisibility

class ButtonTransparentImage : LinearLayout {
    /**
     * This is null when the view is built from code, and in that case initAttrs applies nothing.
     */
    private var attrs: AttributeSet? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.button_transparent_image, this)
        // The field must be assigned before initAttrs runs, because initAttrs reads only the
        // field.
        this.attrs = attrs
        initAttrs()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.button_transparent_image, this)
        this.attrs = attrs
        initAttrs()
    }

    fun setText(res: Int) {
        val textView: AppCompatTextView = findViewById(R.id.btn_text)
        textView.text = context.getString(res)
    }

    fun setText(text: String) {
        val textView: AppCompatTextView = findViewById(R.id.btn_text)
        textView.text = text
    }

    fun imageEnabled(flag: Boolean) {
        val image: AppCompatImageView = findViewById(R.id.btn_image)
        image.setVisibility(flag)
    }

    /**
     * It acts only on false, where it hides the label and clears the icon's right margin. Passing
     * true leaves the views as they are.
     */
    fun setTextEnabled(flag: Boolean) {
        if (!flag) {
            val text: AppCompatTextView = findViewById(R.id.btn_text)
            text.hide()
            val image: AppCompatImageView = findViewById(R.id.btn_image)
            image.margin(right = 0f)
        }
    }

    /**
     * The icon is made visible first, so giving it an image overrides an earlier
     * imageEnabled(false).
     */
    fun setImage(imageRes: Int) {
        imageEnabled(true)
        val image: AppCompatImageView = findViewById(R.id.btn_image)
        image.setImageDrawable(VectorDrawableCompat.create(
            context.resources, imageRes, null))
    }

    fun setRedColor() {
        val background: FrameLayout = findViewById(R.id.btn_container)
        background.background = ContextCompat.getDrawable(context, R.drawable.btn_red_sync)
        val color = ContextCompat.getColor(context, R.color.color_red_sync)
        val text: AppCompatTextView = findViewById(R.id.btn_text)
        text.setTextColor(color)
        val image: AppCompatImageView = findViewById(R.id.btn_image)
        // A single-color ColorStateList tints the icon the same way in every state.
        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(color))
    }

    /**
     * initAttrs never calls this, so a caller uses it to switch from the red look back to blue.
     */
    fun setBlueColor() {
        val background: FrameLayout = findViewById(R.id.btn_container)
        background.background = ContextCompat.getDrawable(context, R.drawable.btn_blue_login)
        val color = ContextCompat.getColor(context, R.color.color_button_blue)
        val text: AppCompatTextView = findViewById(R.id.btn_text)
        text.setTextColor(color)
        val image: AppCompatImageView = findViewById(R.id.btn_image)
        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(color))
    }

    private fun initAttrs() {
        attrs?.let {
            // Both default style arguments are 0, so the constructor's defStyleAttr and
            // defStyleRes play no part in these values.
            val typedArray = context.obtainStyledAttributes(it,
                R.styleable.ButtonBlueImage, 0,0)
            try {
                // Indices into R.styleable.ButtonBlueImage
                val textRes = typedArray.getResourceId(6, 0)
                // A string resource reference is resolved through resources. Otherwise the raw
                // string is used, and a missing attribute gives "".
                val text = if (textRes != 0) {
                    resources.getString(textRes)
                } else {
                    typedArray.getString(6) ?: ""
                }
                val imageEnabled = typedArray.getBoolean(2, true)
                val isRed = typedArray.getBoolean(4, false)
                // -1 marks that no image was given, and the check below skips setImage in that
                // case.
                val image = typedArray.getResourceId(0, -1)
                val textEnabled = typedArray.getBoolean(7, true)

                // Order matters: setImage runs after imageEnabled, so a supplied image makes the
                // icon visible even when index 2 is false.
                setText(text)
                setTextEnabled(textEnabled)
                imageEnabled(imageEnabled)
                if (image != -1) {
                    setImage(image)
                }
                if (isRed) {
                    setRedColor()
                }
            } finally {
                // Recycling in finally releases the TypedArray even if a lookup above throws.
                typedArray.recycle()
            }
        }
    }
}
