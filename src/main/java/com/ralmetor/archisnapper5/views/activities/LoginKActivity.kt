/*
 * Shows a sign-in screen that checks both fields are filled, then runs a login call followed by a
 * settings call, and opens the project list on success. The token from the login response is
 * stored with the email before it is used to fetch user settings, and those settings are saved
 * before navigation. Repeated taps on the header or logo switch the stored server mode between
 * production and staging, and each new instance starts in production. The progress dialog is
 * created first in onCreate because login, failure, navigation and onDestroy all show or dismiss
 * it.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import androidx.appcompat.app.AppCompatActivity
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.models.User
import com.ralmetor.archisnapper5.data.network.Client
import com.ralmetor.archisnapper5.data.network.ServiceGenerator
import com.ralmetor.archisnapper5.data.network.Sync
import com.ralmetor.archisnapper5.data.network.models.req.LoginRequest
import com.ralmetor.archisnapper5.data.network.models.resp.SettingsResponse
import com.ralmetor.archisnapper5.utils.applySchedulers
import com.ralmetor.archisnapper5.utils.extensions.hideKeyboard
import com.ralmetor.archisnapper5.utils.extensions.invisible
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_login_v2.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * Number of taps on the header or logo needed to flip the server mode. The taps need not come
 * quickly, because the counter only resets when the mode flips.
 */
const val CLICK_TO_SWITCH_TIMES = 3

class LoginKActivity : AppCompatActivity() {

    private lateinit var dialog: TransparentProgressDialog

    /**
     * Tap counter shared by the header and the logo. It stays between 0 and 2 between taps.
     */
    private var count: Int = 0

    /**
     * Tracks whether the password is shown as plain text. The first toggle sets it to true and
     * reveals the text.
     */
    private var passVisible = false

    /**
     * Holds the login subscription so that onDestroy can dispose it and stop callbacks from
     * touching a destroyed activity.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_v2)

        initProgressDialog()

        // Resets the stored mode to production on every creation, so a staging choice does not
        // carry into a new instance of this screen.
        selectProductMode()

        text_view_header.setOnClickListener { onHeaderClick() }

        iv_logo.setOnClickListener { onHeaderClick() }

        button_login.setOnClickListener { onLoginClick() }

        icon_visibility.setOnClickListener { togglePasswordVisible() }
    }

    private fun initProgressDialog() {
        dialog = TransparentProgressDialog(this)
        dialog.setCancelable(false)
    }

    private fun selectStagingMode() {
        button_login.setBackgroundResource(R.drawable.btn_blue_login_staging)
        button_login.setText(R.string.login_staging)
        ManagerSharedPreferences.setServerMode("staging")
    }

    private fun selectProductMode() {
        button_login.setBackgroundResource(R.drawable.btn_blue_login)
        button_login.setText(R.string.log_in)
        ManagerSharedPreferences.setServerMode("production")
    }

    // Every CLICK_TO_SWITCH_TIMES taps toggle between the production and staging server
    private fun switchMode() {
        // The pre-increment compares the new count. Taps one and two do nothing. Tap three reaches
        // 3, resets count to 0 and flips the mode based on the current staging state.
        if (++count == CLICK_TO_SWITCH_TIMES) {
            count = 0
            if (Sync.isStagingActive()) {
                selectProductMode()
            } else {
                selectStagingMode()
            }
        }
    }

    private fun togglePasswordVisible() {
        passVisible = !passVisible
        if (passVisible) {
            icon_visibility.setImageResource(R.drawable.ic_visibility)
            et_password.transformationMethod = null
        } else {
            icon_visibility.setImageResource(R.drawable.ic_eye_closed)
            et_password.transformationMethod = PasswordTransformationMethod()
        }
        // Places the cursor at the end of the entered text after the transformation is swapped.
        et_password.setSelection(et_password.text.length)
    }

    private fun onLoginClick() {
        val email = et_email.text.toString()
        val password = et_password.text.toString()
        tv_error.invisible()
        // Both fields must be non-empty. A value made only of spaces still passes, because
        // TextUtils.isEmpty checks only for null or zero length.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            login(email, password)
        } else {
            tv_error.show()
            tv_error.text = getString(R.string.all_fields_must_be_filled)
        }
    }

    private fun login(email: String, password: String) {

        dialog.show()
        dialog.setContentView(R.layout.dialog_progress_sync)
        dialog.setTextView(null, getString(R.string.log_in))
        hideKeyboard(this, et_password)

        val requestBody = LoginRequest(email, password)
        val client = ServiceGenerator().createService(Client::class.java)

        // The token is extracted and stored with the email through User.logIn before the settings
        // request is made, and the same token is then passed to that request. If login fails, the
        // settings call never runs, and an error from either call goes to onLoginFail.
        val request = client.doLoginRx(requestBody)
                .toObservable()
                .map { it.authenticationToken }
                .doOnNext {
                    User.logIn(it, email)
                }
                .flatMap { client.loadUserSettingsRx(it).toObservable() }
                .applySchedulers()
                .subscribe({
                    onLoginSuccess(it)
                }, {
                    onLoginFail(it)
                })

        disposable.add(request)
    }

    private fun onLoginSuccess(settingsResponse: SettingsResponse) {
        Timber.i("--- onLoginSuccess settingsResponse: $settingsResponse")
        // The soft-delete and check-in flags are passed as null when the response has no
        // accountSettings.
        User.saveUserSettings(
                settingsResponse.userId,
                settingsResponse.userName,
                settingsResponse.userLang,
                settingsResponse.accountSettings?.softDelete,
                settingsResponse.accountSettings?.checkinAtWork)
        openActivityProjectList()
    }

    private fun onLoginFail(throwable: Throwable) {
        Timber.e(throwable)
        // Dismisses the progress dialog so the user can try again. Any error from either request
        // shows this same message.
        dialog.dismiss()
        tv_error.show()
        tv_error.text = getString(R.string.invalid_username_or_password)
    }

    private fun onHeaderClick() {
        switchMode()
    }

    private fun showErrorDialog(errorMsg: String) {
        alert(errorMsg, getString(R.string.error)).show()
    }

    private fun openActivityProjectList() {
        startActivity<ProjectListActivity>()
        // Dismisses the dialog before finish so its window is not left attached to a finishing
        // activity.
        dialog.dismiss()
        finish()
    }

    override fun onDestroy() {
        disposable.clear()
        // The guard skips dismissing a dialog that was never shown or was already dismissed.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        super.onDestroy()
    }
}
