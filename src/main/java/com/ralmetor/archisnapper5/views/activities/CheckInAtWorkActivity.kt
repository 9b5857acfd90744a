/*
 * Screen for checking in at a work site, which is looked up in Realm by the uuid passed through
 * newIntent. It shows a web page for the site and a toolbar button. When the site has no duc
 * value, the button starts a ZXing QR scan and sends the scanned contents; otherwise it sends a
 * plain check-in. Both paths end in getRequest, which calls the server on an IO thread and reloads
 * the web view on success. The Realm instance and the Rx subscriptions are released in onDestroy.
 */
package com.ralmetor.archisnapper5.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.zxing.integration.android.IntentIntegrator
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.AppConstants
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.Client
import com.ralmetor.archisnapper5.data.network.KapiHelper
import com.ralmetor.archisnapper5.data.network.KapiHelperImpl
import com.ralmetor.archisnapper5.data.network.ServiceGenerator
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_check_in_at_work.*
import timber.log.Timber

open class CheckInAtWorkActivity() : BaseLegacyActivity() {

    companion object {
        private const val SITE_ID: String = "SITE_ID"

        fun newIntent(context: Context, siteUuid: String): Intent {
            return Intent(context, CheckInAtWorkActivity::class.java).apply {
                putExtra(SITE_ID, siteUuid)
            }
        }
    }

    private var site: Site? = null
    private var realm: Realm = Realm.getDefaultInstance()
    /**
     * Built while the activity is constructed, before onCreate, with a new client for each
     * activity instance.
     */
    private val dataManager: KapiHelper = getDataManager()
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Read by the OK callback of the dialog, so whichever dialog was opened last decides the
     * action.
     */
    private var isQrCode: Boolean = false
    /**
     * Passed into the page URL that configWebView builds.
     */
    private var data: String? = null

    private fun getToken(): String {
        return ManagerSharedPreferences.getToken()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set, so site is already resolved when the views are
        // configured.
        configData()
        setContentView(R.layout.activity_check_in_at_work)
    }

    override fun initUi() {

        // Only warns when offline. The toolbar and the page are still set up.
        if (!isNetworkAvailable(this)) {
            showDialogError(
                getString(R.string.title_internet_connection_false),
                getString(R.string.internet_connection_false))
        }

        toolbar.setBackButton { onBackPressed() }
        toolbar.setTitle(R.string.text_button_check_in_at_work_site)
        // A site with a non-blank duc gets a direct check-in button. Any other case, including a
        // null site, gets a QR scan button. Both branches load the page.
        if (site != null && !site?.duc.isNullOrBlank()) {
            toolbar.getToolbarButton().setImage(R.drawable.ic_ok_check_in)
            toolbar.setToolbarButton(getString(R.string.checkin)) { createDialog(false) }
            configWebView()
        } else {
            toolbar.getToolbarButton().setImage(R.drawable.ic_qr)
            toolbar.setToolbarButton(getString(R.string.scan_qr)) { createDialog(true) }
            configWebView()
        }
    }

    private fun createDialog(isQr: Boolean) {
        isQrCode = isQr
        val text = if (isQr) {
            getString(R.string.scan_qr_text)
        } else {
            getString(R.string.check_button_text)
        }

        DialogCustom()
            .title(text)
            .firstButtonText(getString(R.string.ok))
            .secondButtonText(getString(R.string.cancel))
            .firstButtonCallback {
                if (isQrCode) {
                    getBitmap()
                } else {
                    showProgressDialog()
                    // A direct check-in sends no QR data.
                    getRequest(null)
                }
            }.twoButtons().build(this).show()
    }

    private fun configData() {
        // Matches the uuid extra given to newIntent. findFirst returns null when no row matches.
        site = realm.where(Site::class.java).equalTo("uuid", intent.getStringExtra(SITE_ID)).findFirst()

        if (site == null) {
            showDialogTitle("Site not exist")
            finish()
        }
    }

    private fun configWebView() {
        // Does nothing when configData found no site.
        val site = site ?: return
        val url = AppConstants.getCheckAtWorkUrlV2(site.id.toString(), data)
        Timber.i("--- configWebView url: $url")

        web_view.apply {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            // Scale 1 together with overview mode and a wide viewport opens the page zoomed out to
            // fit the screen width. Pinch zoom still works, without on-screen controls.
            setInitialScale(1)
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            loadUrl(url)
        }
    }

    private fun getBitmap() {
        // The progress dialog stays up while the scanner runs. onActivityResult hides it when the
        // scan is cancelled, and getRequest's callbacks hide it after a scan.
        showProgressDialog()
        val intentIntegrator = IntentIntegrator(this)
        intentIntegrator.setOrientationLocked(true)
        intentIntegrator.setBeepEnabled(true)
        intentIntegrator.initiateScan()
    }

    override fun onDestroy() {
        // Closing Realm invalidates the managed site object. Clearing the disposable drops pending
        // request callbacks, so they no longer reach the web view after destruction.
        if (!realm.isClosed) realm.close()
        disposable.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass. Null contents means the user left the scan without reading a
        // code.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                hideProgressDialog()
                showDialogTitle("Cancelled")
            } else {
                Timber.e("--- scanQr addOnSuccessListener barcodes: ${result.contents}")
                getRequest(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getRequest(qrCodeRequest: String?) {
        Timber.i("--- scanQr getRequest id: ${site?.id?.toString()}  --  qrData: $qrCodeRequest")
        // An empty site id is sent when site is null. On failure the error message is shown, or
        // "Error" when the message is null.
        disposable.add(
            dataManager
                .checkingAtWorkRequest(getToken(), site?.id?.toString() ?: "", qrCodeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        web_view.reload()
                    },
                    {
                        hideProgressDialog()
                        showDialogTitle(it.message ?: "Error")
                    }
                ))
    }

    private fun getDataManager(): KapiHelper {
        val client: Client = ServiceGenerator().createService(Client::class.java)
        return KapiHelperImpl(client)
    }
}
