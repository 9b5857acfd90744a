/*
 * A compound button that inflates its own layout into itself, then lets callers set the label and
 * switch between a red "needs sync" look and a blue one. Every setter looks up its child views by
 * id on each call, so the inflate in the constructor must run before any setter is used.
 * setNeedSync is the single switch: it picks a background drawable and one color resource, then
 * applies that color to both the icon and the label.
 */
package com.ralmetor.archisnapper5.views.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.setTint

class ButtonSync : LinearLayout {
    /**
     * The one- and two-argument constructors chain down to the three-argument one, which is where
     * the layout is inflated.
     */
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.button_sync, this)
    }

    /**
     * This constructor calls super directly instead of chaining, so it has to repeat the inflate
     * itself.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.button_sync, this)
    }

    fun setText(res: Int) {
        val textView: AppCompatTextView = findViewById(R.id.btn_text)
        textView.text = context.getString(res)
    }

    fun setText(text: String) {
        val textView: AppCompatTextView = findViewById(R.id.btn_text)
        textView.text = text
    }

    /**
     * true gives btn_red_sync with color_red_sync, and false gives btn_blue_login with
     * color_button_blue.
     */
    fun setNeedSync(isNeedSync: Boolean) {
        val color: Int
        if (isNeedSync) {
            val btnContainer: LinearLayout = findViewById(R.id.btn_container)
            btnContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_red_sync))
            color = R.color.color_red_sync
        } else {
            val btnContainer: LinearLayout = findViewById(R.id.btn_container)
            btnContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_blue_login))
            color = R.color.color_button_blue
        }
        val image: AppCompatImageView = findViewById(R.id.btn_image)
        // setTint is passed the color resource id itself, while the text color below is first
        // resolved to a color value.
        image.setTint(color)
        val text: AppCompatTextView = findViewById(R.id.btn_text)
        text.setTextColor(ContextCompat.getColor(context, color))
    }
}
