/*
 * Lists a visit's signed reports and opens a tapped one in a PDF viewer after downloading it. The
 * visit id is read from the launching intent in onCreate, and the list is fetched again on every
 * onStart, so it refreshes when the user returns from the viewer. A view flipper switches between
 * the list, an empty state and a loading state. Each network call shows the loading state first,
 * and its callback picks which state follows. The viewer opens signed_temp.pdf from the app's
 * external files directory, which is the same name passed to the download.
 */
package com.ralmetor.archisnapper5.views.activities.signedReportList

import android.net.Uri
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl
import com.ralmetor.archisnapper5.utils.PsdPdfKitUtils
import com.ralmetor.archisnapper5.utils.RvItemClickSupport
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import com.ralmetor.archisnapper5.views.activities.signPdfReport.SignPdfReportActivity
import com.ralmetor.archisnapper5.views.custom.ButtonSync

import kotlinx.android.synthetic.main.activity_signed_reports_list_v2.*

import java.io.File

import kotlin.properties.Delegates

class SignedReportListActivity : BaseLegacyActivity() {
    
    /**
     * Reading this before initIntent runs throws IllegalStateException, so initIntent must come
     * before anything that uses the id.
     */
    private var visitId: Long by Delegates.notNull()
    private lateinit var adapter: SignedReportListAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signed_reports_list_v2)
        initIntent()
        initUi()
    }
    
    override fun onStart() {
        super.onStart()
        loadSignedReports()
    }
    
    private fun initIntent() {
        // A missing extra or a null intent both give 0, which is then sent to the server as the
        // visit id.
        visitId = intent?.getLongExtra("visit_id", 0L) ?: 0L
    }
    
    override fun initUi() {
        toolbar.apply {
            setBackButton { onBackPressed() }
            setTitle(R.string.signed_reports)
            findViewById<ButtonSync>(R.id.sync_button).hide()
        }
        adapter = SignedReportListAdapter()
        rvData.layoutManager = LinearLayoutManager(this)
        rvData.adapter = adapter
        
        // Row clicks go through RvItemClickSupport rather than the adapter.
        RvItemClickSupport.addTo(rvData).apply {
            setOnItemClickListener { recyclerView, position, v ->
                val url = adapter.data?.get(position)?.url
                downloadDocument(url ?: "")
            }
        }
    }
    
    private fun loadSignedReports() {
        showLoading()
        ApiHelperImpl.loadSignedReports(
            visitId,
            object : ApiHelperImpl.ResponseInteraction<List<SignedReportItem>> {
                override fun onSuccess(response: List<SignedReportItem>) {
                    // Both a null and an empty response show the empty view instead of an empty
                    // list.
                    if (response.isNullOrEmpty()) {
                        showListEmpty()
                    } else {
                        adapter.data = response
                        showListData()
                    }
                }
                
                // A failed load shows the empty view without any error dialog, so it cannot be
                // told apart from having no reports.
                override fun onFailure(throwable: Throwable) {
                    showListEmpty()
                }
            })
    }
    
    private fun downloadDocument(url: String) {
        showLoading()
        ApiHelperImpl.downloadPdfFile(url, "signed_temp.pdf",
            object : ApiHelperImpl.ResponseInteraction<Boolean> {
                override fun onSuccess(response: Boolean) {
                    startPdfViewer()
                    // This returns from the loading state to the list, which still holds the
                    // earlier data.
                    showListData()
                }
                
                override fun onFailure(throwable: Throwable) {
                    showListData()
                    showDialogTitle(R.string.oops_something_went_wrong)
                }
            })
    }
    
    private fun startPdfEditor() {
        startActivity(
            SignPdfReportActivity.getStartIntent(this, "online_temp.pdf", visitId)
        )
    }
    
    private fun startPdfViewer() {
        // The path is built as the external files directory plus the separator plus
        // signed_temp.pdf. It must match the file name passed to downloadPdfFile.
        val uri = Uri.fromFile(
            File(
                "${getExternalFilesDir(null)}" +
                        File.separator + "signed_temp.pdf"
            )
        )
        val intent = PsdPdfKitUtils.getViewOnlinePdfFromURIIntent(this, uri)
        // When the helper returns no intent, nothing opens and the list stays shown.
        intent?.let { startActivity(it) }
    }
    
    private fun showListData() {
        // The indices 0, 1 and 2 must match the order of the children of vfData in the layout.
        vfData.displayedChild = 0
    }
    
    private fun showListEmpty() {
        vfData.displayedChild = 1
    }
    
    private fun showLoading() {
        vfData.displayedChild = 2
    }
}
