/*
 * A compound button whose constructors inflate a layout of container, text and image into this
 * view and then style it from XML attributes. initAttrs reads the ButtonBlueImage styleable by
 * index and calls the same public setters that callers use later. Because those steps run in a
 * fixed order, later ones override earlier ones; an explicit image tint, for example, replaces the
 * tint set by the red preset. Each colour preset swaps the container background and tints text and
 * image with one colour.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.dpToPx
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.margin
import com.ralmetor.archisnapper5.utils.extensions.setVisibility

import kotlinx.android.synthetic.main.button_blue_image.view.*

import timber.log.Timber

open class ButtonBlueImage : LinearLayout {
    /**
     * Kept only for initAttrs; it is null when the view is built in code, and then no attributes
     * are applied.
     */
    private var attrs: AttributeSet? = null

    /**
     * Generates the one-, two- and three-argument constructors, including the two-argument one
     * that layout inflation calls.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.button_blue_image, this, true)
        this.attrs = attrs

        initAttrs()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.button_blue_image, this, true)
        this.attrs = attrs

        initAttrs()
    }

    fun setText(res: Int) {
        btn_text.text = context.getString(res)
    }

    fun setText(text: String) {
        btn_text.text = text
    }

    var text: String
        get() = btn_text.text.toString()
        /**
         * Renamed on the JVM because the default setter name would clash with the setText(String)
         * function above.
         */
        @JvmName("setTextValue") set(value) = setText(value)

    fun setText(text: Spanned) {
        Timber.i("--- set filter text: $text")
        btn_text.text = text
    }

    /**
     * Passing true does nothing, so it never re-shows the text; hiding also drops the image's end
     * margin so the image is not pushed aside by an empty gap.
     */
    fun setTextEnabled(flag: Boolean){
        if (!flag) {
            btn_text.hide()
            btn_image.margin(end = 0f)
        }
    }

    fun getImage(): AppCompatImageView {
        return btn_image
    }

    fun imageEnabled(flag: Boolean){
        btn_image.setVisibility(flag)
    }

    fun setImage(imageRes: Int){
        btn_image.setImageDrawable(VectorDrawableCompat.create(context.resources, imageRes, null))
    }

    fun setRedColor(){
        Timber.e("--- setColor setRedColor")
        setColor(R.drawable.btn_red_sync, R.color.color_red_sync)
    }

    fun setBlueColor(){
        Timber.i("--- setColor setBlueColor")
        setColor(R.drawable.btn_blue_login, R.color.color_button_blue)
    }

    fun setYellowColor(){
        Timber.e("--- setColor setYellowColor")
        // The yellow preset keeps the blue text and image colour and changes only the background.
        setColor(R.drawable.btn_yellow_state, R.color.color_button_blue)
    }

    /**
     * The first argument is a drawable resource and the second a colour resource; text and image
     * get the same resolved colour.
     */
    private fun setColor(drawable: Int, colorRaw: Int){
        btn_container.background = ContextCompat.getDrawable(context, drawable)
        val color: Int = ContextCompat.getColor(context, colorRaw)
        btn_text.setTextColor(color)
        ImageViewCompat.setImageTintList(btn_image, ColorStateList.valueOf(color))
    }

    /**
     * Takes a colour resource id and resolves it; setImageColorRes below takes an already resolved
     * colour value, despite its name.
     */
    fun setImageColor(colorRaw: Int){
        val color: Int = ContextCompat.getColor(context, colorRaw)
        setImageColorRes(color)
    }

    fun setImageColorRes(colorRaw: Int){
        ImageViewCompat.setImageTintList(btn_image, ColorStateList.valueOf(colorRaw))
        btn_image.invalidate()
    }

    /**
     * Shows the image alone, sized 20 dp wide by 24 dp tall.
     */
    fun setBigImage(){
        setTextEnabled(false)
        imageEnabled(true)
        btn_image.layoutParams.width = btn_image.dpToPx(20f)
        btn_image.layoutParams.height = btn_image.dpToPx(24f)
    }

    fun setTransparentBackground(){
        btn_container.background = ContextCompat.getDrawable(context, R.drawable.btn_blue_login_transparent)
    }

    private fun initAttrs() {
        attrs?.let {
            val a: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonBlueImage, 0, 0)
            try {
                // The text attribute may be a string reference or a literal; a literal gives
                // resource id 0, so it is read with getString, and a missing value becomes "".
                val buttonTextResource: Int = a.getResourceId(6, 0)
                val buttonText: String = if (buttonTextResource != 0) {
                    resources.getString(buttonTextResource)
                } else {
                    a.getString(6).orEmpty()
                }
                // Defaults: the image and text are shown; red colour, big image and transparent
                // background are off.
                val hasImage: Boolean = a.getBoolean(2, true)
                val isRedColor: Boolean = a.getBoolean(4, false)
                val isTextVisible: Boolean = a.getBoolean(7, true)
                val isBigImage: Boolean = a.getBoolean(3, false)
                val transparent: Boolean = a.getBoolean(5, false)
                // -1 marks an absent image, so that step is skipped; an absent colour is detected
                // with hasValue, since -1 is also white.
                val imageResource: Int = a.getResourceId(0, -1)
                val imageColor: Int = a.getColor(1, -1)

                setText(buttonText)
                setTextEnabled(isTextVisible)
                imageEnabled(hasImage)
                if (imageResource != -1) {
                    setImage(imageResource)
                }
                if (isRedColor) {
                    setRedColor()
                }
                if (isBigImage) {
                    setBigImage()
                }
                if (transparent) {
                    setTransparentBackground()
                }
                if (a.hasValue(1)) {
                    setImageColorRes(imageColor)
                }
            } catch (ex: Throwable) {
                Timber.d(ex)
            } finally {
                // The styled attribute array must be recycled after use; finally does this on
                // every path.
                a.recycle()
            }
        }
    }
}
