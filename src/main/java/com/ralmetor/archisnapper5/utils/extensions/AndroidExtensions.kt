/*
 * Small view, context and formatting helpers shared across the screens as top-level and extension
 * functions. They cover connectivity and resource lookups on a Context, layout, visibility and
 * tint changes on views, a Glide image loader that drives an optional progress bar, date
 * reformatting with SimpleDateFormat in the English locale, main-thread scheduling, keyboard
 * control and the mapping of contacts and areas into adapter models. They keep no state of their
 * own; each call works only on the objects passed to it.
 */
package com.ralmetor.archisnapper5.utils.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.Area
import com.ralmetor.archisnapper5.data.models.ContactDetail
import com.ralmetor.archisnapper5.data.models.SectionModel
import com.ralmetor.archisnapper5.views.adapters.AssigneeModel
import info.hoang8f.android.segmented.SegmentedGroup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun Context.isNetworkAvailable(): Boolean {
    // The safe cast and the null check make a missing service and no active network both give
    // false.
    val netInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
    return netInfo != null && netInfo.isConnected
}

/**
 * Inflating with this group as parent lets the layout's root use this group's layout params, while
 * the view is only added to it when attachToRoot is true.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * Loads a local file path or a URL with Glide; the progress bar, if any, shows until the load ends.
 */
fun ImageView.glide(progressBar: ProgressBar?, url: String?, centerCrop: Boolean = false,
                    @DrawableRes defaultImageDrawable: Int = R.drawable.ic_image_placeholder) {
    // The bar is shown before the request starts and hidden on success or failure.
    progressBar?.visible()
    val request = Glide.with(context).load(url).placeholder(defaultImageDrawable).error(defaultImageDrawable)
            .listener(object : RequestListener<String, GlideDrawable> {
                // Returning false in both listener methods leaves Glide to set the error or loaded
                // image on the view itself.
                override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                    progressBar?.gone()
                    return false
                }

                override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?,
                                             isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    progressBar?.gone()
                    return false
                }
            })
    // centerCrop changes the request builder in place, before into starts the load.
    if (centerCrop) request.centerCrop()
    request.into(this)
}

/**
 * Reformats a date from inPattern to outPattern; null or unparseable input gives "".
 */
fun formatTime(date: String?, inPattern: String, outPattern: String): String {
    // Parsing with Locale.ENGLISH makes month and day names in the patterns match the same way on
    // any device language; input that cannot be parsed is caught by runCatching and gives "".
    val parsed = date?.let { runCatching { SimpleDateFormat(inPattern, Locale.ENGLISH).parse(it) }.getOrNull() } ?: return ""
    return SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed)
}

/**
 * A server time as the chat shows it: the time alone for today, else the date and time.
 */
fun formatTimeChat(date: String?): String {
    // Uses the shared SERVER_INPUT_PATTERN; a null or unparseable input gives "", as in
    // formatTime.
    val parsed = date?.let { runCatching { SimpleDateFormat(SERVER_INPUT_PATTERN, Locale.ENGLISH).parse(it) }.getOrNull() } ?: return ""
    val day = Calendar.getInstance().apply { time = parsed }
    val today = Calendar.getInstance()
    // Same day is judged by year and day of year in the device's time zone, so a time from 23:30
    // the day before shows with its date even when it is under an hour old.
    val sameDay = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    return SimpleDateFormat(if (sameDay) "HH:mm" else "dd.MM.yyyy HH:mm", Locale.ENGLISH).format(parsed)
}

/**
 * Converts with the display density and truncates: at density 2.625, 10 dp gives 26.25, returned
 * as 26 px.
 */
fun View.dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

/**
 * Sets the given margins, in dp; null leaves a margin as it is.
 */
fun View.margin(left: Float? = null, top: Float? = null, right: Float? = null, bottom: Float? = null,
                start: Float? = null, end: Float? = null) {
    // Views whose layout params carry no margins are left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = dpToPx(it) }
    top?.let { params.topMargin = dpToPx(it) }
    right?.let { params.rightMargin = dpToPx(it) }
    bottom?.let { params.bottomMargin = dpToPx(it) }
    start?.let { params.marginStart = dpToPx(it) }
    end?.let { params.marginEnd = dpToPx(it) }
    // Reassigning layoutParams makes the view lay itself out again, so the changed margins take
    // effect.
    layoutParams = params
}

fun View.setViewVisibility(visible: Boolean) {
    // Hiding uses INVISIBLE, so the view keeps its space in the layout.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setBackgroundTint(@ColorRes color: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
}

fun Drawable.setColorToDrawable(@ColorRes color: Int, context: Context) {
    // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given one.
    setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
}

fun View.setSegmentBackgroundDrawable(@DrawableRes res: Int) {
    background = ContextCompat.getDrawable(context, res)
}

fun View.setSegmentBackgroundColor(@ColorRes color: Int) {
    setBackgroundColor(ContextCompat.getColor(context, color))
}

fun SegmentedGroup.setTintColorRes(@ColorRes color: Int) {
    setTintColor(ContextCompat.getColor(context, color))
}

fun ImageView.setTint(@ColorRes color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun postDelay(delay: Long = 100L, action: () -> Unit) {
    // A new Handler on the main looper runs the action on the main thread after delay
    // milliseconds, whatever thread calls this.
    Handler(Looper.getMainLooper()).postDelayed(action, delay)
}

fun px(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)

fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

/**
 * Runs onLayout once, after the view's next layout pass.
 */
fun setObserver(view: View, onLayout: () -> Unit) {
    view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener first makes it fire once; without that, onLayout would run
            // again on every later layout pass.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            onLayout()
        }
    })
}

/**
 * Uses the view's window token, so the view must be attached to a window for the keyboard to
 * close.
 */
fun hideKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(context: Context, view: View) {
    // Focus is requested first because the input method is shown for the focused view.
    view.requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun isPortraitOrientation(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * The site's contacts as assignee rows: uuid, name and the job description as details.
 */
fun List<ContactDetail>.toAssignee(): List<AssigneeModel> =
        map { AssigneeModel(it.uuid.orEmpty(), it.name.orEmpty(), it.jobDescription.orEmpty()) }

/**
 * Each Area keeps its id and name, a null name becoming "".
 */
fun List<Area>.toSection(): List<SectionModel> = map { SectionModel(it.id, it.name.orEmpty()) }
