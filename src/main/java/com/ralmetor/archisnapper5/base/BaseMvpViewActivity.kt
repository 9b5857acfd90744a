/*
 * Base activity for MvpAppCompatActivity screens that may scale fonts, injects ToastUtils, owns an
 * Rx subscription container and two progress dialogs, and switches between content, loading, error
 * and empty views. onCreate must run before setContentView(layoutResID), which calls initUi and
 * then initRxSubscriptions, so subclass subscriptions land in a container that already exists. The
 * view switches are posted to the UI thread, and onDestroy clears subscriptions and dismisses both
 * dialogs.
 */
package com.ralmetor.archisnapper5.base

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.arellomobile.mvp.MvpAppCompatActivity
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.view.HideShowContentInteractionView
import com.ralmetor.archisnapper5.base.view.HideShowContentView
import com.ralmetor.archisnapper5.utils.ScreenUtils
import com.ralmetor.archisnapper5.utils.ToastUtils
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog
import icepick.Icepick
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

abstract class BaseMvpViewActivity : MvpAppCompatActivity(),
    HideShowContentView,
    HideShowContentInteractionView,
    RxSupport,
    IcepickSupport {

    /**
     * Filled by App.getAppComponent().inject in onCreate; as a lateinit property, using it before
     * then throws.
     */
    @Inject
    lateinit var toastUtils: ToastUtils

    /**
     * Created in onCreate and cleared, not disposed, by rxUnsubscribe, so it can take new
     * subscriptions after clearing.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var progressDialog: ProgressDialog
    /**
     * Null until the first showDialog call; it then holds the most recent dialog.
     */
    private var dialog: TransparentProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showOpenAnimation()
        App.getAppComponent().inject(this)
        compositeDisposable = CompositeDisposable()
        initProgressDialog()
    }

    /**
     * Each early return passes the context through unchanged when it, its resources or its
     * configuration is missing.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(newBase)
            return
        }

        val resources = newBase.resources ?: run {
            super.attachBaseContext(newBase)
            return
        }


        val configuration = resources.configuration ?: run {
            super.attachBaseContext(newBase)
            return
        }

        if (ScreenUtils.isNeedToScale(newBase)) {
            // Copies the current configuration and sets fontScale to a fixed 0.85 rather than
            // multiplying, so a device at 1.3 also ends up at 0.85.
            val config = Configuration(configuration)
            config.fontScale = 0.85f
            // Applied before super.attachBaseContext so the override is in place when the base
            // context is attached.
            applyOverrideConfiguration(config)
        }

        super.attachBaseContext(newBase)
    }

    /**
     * Only this resource-id overload triggers initUi and initRxSubscriptions; the View overloads
     * of setContentView are not overridden here.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initUi()
        initRxSubscriptions()
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.please_wait))
        progressDialog.setCancelable(false)
    }

    /**
     * Subclasses overriding this should call super to keep the click handlers on the error and
     * empty views.
     */
    open fun initUi() {
        getErrorView()?.setOnClickListener {
            onErrorViewClick()
        }

        getEmptyView()?.setOnClickListener {
            onEmptyViewClick()
        }
    }

    private fun showOpenAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.close_main)
    }

    private fun showCloseAnimation() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.close_next)
    }

    /**
     * The close transition is requested after super, so it applies to the finish that super
     * starts.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        showCloseAnimation()
    }

    /**
     * Method must return content view for this activity
     */
    abstract fun getContentView(): View?

    /**
     * Method must return loading view for this activity (R.id.loadingView)
     */
    protected open fun getLoadingView(): View? = findViewById<FrameLayout>(R.id.loadingView)

    /**
     * Method must return error view for this activity (R.id.errorView)
     */
    protected open fun getErrorView(): View? = findViewById<FrameLayout>(R.id.errorView)

    /**
     * Method must return empty view for this activity (R.id.emptyView)
     */
    protected open fun getEmptyView(): View? = findViewById<FrameLayout>(R.id.emptyView)

    override fun rxUnsubscribe() {
        compositeDisposable.clear()
    }

    /**
     * Null disposables are ignored.
     */
    override fun rxAddSubscription(disposable: Disposable?) {
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    override fun <T> restoreInstanceState(t: T, savedInstanceState: Bundle) {
        Icepick.restoreInstanceState(t, savedInstanceState)
    }

    override fun <T> saveInstanceState(t: T, savedInstanceState: Bundle) {
        Icepick.saveInstanceState(t, savedInstanceState)
    }

    /**
     * Show content (general)
     */
    override fun showContent() {
        // Posts to the main thread so callers may use it from any thread; only the content view is
        // made visible, and any getter returning null is skipped.
        runOnUiThread {
            getContentView()?.visible()
            getLoadingView()?.gone()
            getErrorView()?.gone()
            getEmptyView()?.gone()
        }
    }

    /**
     * Show loading (general)
     */
    override fun showLoading() {
        runOnUiThread {
            getContentView()?.gone()
            getLoadingView()?.visible()
            getErrorView()?.gone()
            getEmptyView()?.gone()
        }
    }

    /**
     * Show error (general)
     */
    override fun showError(msg: String) {
        runOnUiThread {
            getContentView()?.gone()
            getLoadingView()?.gone()
            getErrorView()?.visible()
            getEmptyView()?.gone()

            // The message is shown only if R.id.errorViewText exists in the layout.
            findViewById<AppCompatTextView>(R.id.errorViewText)?.text = msg ?: getString(R.string.oops_something_went_wrong)
        }
    }

    /**
     * Resolves the string resource and delegates, so both overloads share one path.
     */
    override fun showError(msg: Int) {
        showError(getString(msg))
    }

    /**
     * Show empty view (general)
     */
    override fun showEmpty(msg: String) {
        runOnUiThread {
            getContentView()?.gone()
            getLoadingView()?.gone()
            getErrorView()?.gone()
            getEmptyView()?.visible()

            // The message is shown only if R.id.emptyViewText exists in the layout.
            findViewById<AppCompatTextView>(R.id.emptyViewText)?.text = msg ?: getString(R.string.no_data)
        }
    }

    override fun showEmpty(msg: Int) {
        showEmpty(getString(msg))
    }

    /**
     * Method needs to define interaction when error button is clicked (general)
     */
    override fun onErrorViewClick() {
        // Stub
    }

    /**
     * Method needs to define interaction when empty button is clicked (general)
     */
    override fun onEmptyViewClick() {
        // Stub
    }

    override fun initRxSubscriptions() {
        // Stub
    }

    override fun showMessage(msg: String) {
        toastUtils.show(msg)
    }

    override fun showMessage(msg: Int) {
        toastUtils.show(msg)
    }

    /**
     * Uses the non-cancelable dialog built in onCreate with the please_wait message.
     */
    override fun showProgressDialog() {
        progressDialog.show()
    }

    override fun hideProgressDialog() {
        progressDialog.dismiss()
    }

    /**
     * Each call dismisses any earlier dialog before creating a new one and replacing the
     * reference, so hideDialog dismisses the one on screen.
     */
    fun showDialog(message: String? = getString(R.string.pspdf__loading), cancelable: Boolean = false) {
        dialog?.dismiss()
        dialog = TransparentProgressDialog(this)
        dialog?.setCancelable(cancelable)
        dialog?.show()
        dialog?.setContentView(R.layout.dialog_progress_sync)
        dialog?.setTextView(message)
    }

    /**
     * Dismisses the dialog but keeps the reference, so the next showDialog dismisses it again
     * before replacing it.
     */
    fun hideDialog() {
        dialog?.dismiss()
    }

    /**
     * Uses the given view's window token, so the view must be attached to this window for the
     * keyboard to close.
     */
    fun hideKeyboard(view: View) {
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Subscriptions are disposed and both dialogs dismissed before super, so none of them
     * outlives the activity.
     */
    override fun onDestroy() {
        rxUnsubscribe()
        hideProgressDialog()
        hideDialog()
        super.onDestroy()
    }

}
