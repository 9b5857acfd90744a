/*
 * Lists the documents of one site, read from Realm by the site_uuid extra, in a RecyclerView, and
 * lets the user filter them, download one or all of them, and open them in CustomPDFActivity.
 * onCreate opens a Realm instance, sets the mode, builds the adapter and then the toolbar. onStart
 * reloads the list from Realm each time the screen becomes visible, and search or radio changes
 * re-filter documentList through sortList into the adapter. Downloads go through
 * ApiHelperImpl.downloadDocument and reload the list when they finish. All lookups share
 * globalRealm, which checkRealm reopens if it was closed and onDestroy closes.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.Menu
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.AppConstants
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.Document
import com.ralmetor.archisnapper5.data.models.DocumentTags
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.Visit
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.invisible
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.adapters.AdapterDocumentsList
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

import kotlinx.android.synthetic.main.activity_documents.*

import timber.log.Timber

class DocumentListKActivity : BaseLegacyActivity()
{

    /**
     * Realm instance shared by all lookups in this activity. It is opened in onCreate, reopened by
     * checkRealm when closed and closed in onDestroy.
     */
    lateinit var globalRealm: Realm

    private lateinit var adapterDocumentsList: AdapterDocumentsList
    /**
     * Holds the site's Realm list once updateDocumentsList has run; the search and radio listeners
     * and the download-all action read it. It starts as an empty ArrayList in
     * initRecyclerDocuments, so those readers work before the first load.
     */
    private lateinit var documentList: List<Document>

    private var searchView: SearchView? = null
    /**
     * Show mode unless the intent asks for select mode. It is passed to the adapter only once, so
     * initMode must run before initRecyclerDocuments.
     */
    private var mode = AppConstants.getPdfModeShow()
    /**
     * Current search text, kept so that a reload in updateDocumentsList applies the same filter
     * again.
     */
    private var searchQuery: String = ""
    private val disposable = CompositeDisposable()
    /**
     * Id of the checked radio button, which chooses the field sortList matches; any id other than
     * the name or tag button matches both.
     */
    private var tagId: Int = R.id.rbAll_doc

    override fun onCreate( savedInstanceState: Bundle? )
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)

        App.buildActivityComponent().inject(this)

        globalRealm = Realm.getDefaultInstance()
        initMode()

        // Must come before initToolbar: the toolbar listeners, and closeSearch at its end, reach
        // adapterDocumentsList and documentList, which are lateinit and throw if read before they
        // are assigned.
        initRecyclerDocuments()
        initToolbar()

        loadingView.visibility = View.GONE

        // Logs every stored DocumentTags row at error level; it has no effect on the screen.
        globalRealm.where(DocumentTags::class.java).findAll().forEach { Timber.e("--- downloadDocument DocumentListKActivity item: $it") }

    }

    /**
     * A missing pdf_mode_select extra reads as false and keeps show mode.
     */
    private fun initMode()
    {
        // get key
        intent.getBooleanExtra("pdf_mode_select",false).let { b ->
            // if == true - mode Select
            if (b) mode = AppConstants.getPdfModeSelect()
        }
    }

    override fun onStart()
    {
        super.onStart()
        // Because the reload happens here and not in onCreate, coming back from another activity
        // shows fresh download state.
        updateDocumentsList()
    }

    override fun onResume()
    {
        super.onResume()

        // The flag is set elsewhere and asks this screen to close on return; it is cleared before
        // finishing so that it acts only once.
        if (ManagerSharedPreferences.shouldCloseDocumentsListWhenReturn())
        {
            ManagerSharedPreferences.setShouldCloseDocumentsListWhenReturn(false)
            finish()
        }
    }

    private fun checkRealm()
    {
        if (globalRealm.isClosed) globalRealm = Realm.getDefaultInstance()
    }

    private fun initToolbar()
    {
        toolbar.setTitle(getString(R.string.document_toolbar_text))
        toolbar.setBackButton { onBackPressed() }

        toolbar.setSearchActive(true)
        searchView = toolbar.getSearchView()
        // The object implements both listener interfaces, so it can serve MaterialSearchView as
        // well as the AppCompat SearchView that the toolbar returns; only the latter is registered
        // here.
        searchView?.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener, SearchView.OnQueryTextListener
        {
            // Returning false leaves submit to the default handling, because filtering already
            // runs on every text change.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean
            {
                searchQuery = newText
                adapterDocumentsList.setList(sortList(documentList, searchQuery))
                return false
            }

        })

        searchView?.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener
        {
            override fun onFocusChange(view: View?, b: Boolean)
            {
                // Gaining focus opens the search field, and losing focus clears and closes it.
                if (b) openSearch()
                else closeSearch()
            }

        })

        toolbar.getSearchCancelButton().setOnClickListener { closeSearch() }

        toolbar.getRadioButtonDocumentLayout().run {
            // Stores the checked id and filters again right away with the current query.
            setOnCheckedChangeListener { radioGroup, i ->
                tagId = i
                adapterDocumentsList.setList(sortList(documentList, searchQuery))
            }
        }

        // Connectivity is checked first; with a connection, confirming the dialog calls
        // showLoadingDialog, which downloads every document in documentList.
        toolbar.setToolbarButton(getString(R.string.download_all)) {
                if (!isNetworkAvailable())
                    showErrorDialog(
                            getString(R.string.title_internet_connection_false),
                            getString(R.string.internet_connection_false)
                    )
                else DialogCustom()
                    .title(getString(R.string.are_you_sure))
                    .body(getString(R.string.do_you_want_to_download_all))
                    .firstButtonText("Yes")
                    .firstButtonCallback { showLoadingDialog() }
                    .secondButtonText("No")
                    .twoButtons()
                    .isCancelable(true)
                    .build(this)
                    .show()
            }

        // The screen starts with the search closed and the query empty.
        closeSearch()
    }

    private fun openSearch()
    {
        toolbar.openSearchDocument()
    }

    private fun closeSearch()
    {
        // The non-null assertion holds only after initToolbar has assigned searchView.
        searchView!!.setQuery("", false)

        hideKeyboard(toolbar)

        // Focus moves to the toolbar layout and then to the recycler, so the search view loses
        // focus.
        toolbar.getToolbarLayout().requestFocus()
        toolbar.closeSearchDocument()
        recycler_documents.requestFocus()
    }

    /**
     * Always returns a new list, never the input. A null or empty query returns all documents.
     * Otherwise the match is a case-insensitive substring test on the name, on any tag name, or on
     * both. Example with query "roof": a document named "Roof plan" and tagged "roof" appears only
     * once in the both case, because the LinkedHashSet keeps name matches first, then tag-only
     * matches, and drops repeats as judged by Document's equals.
     */
    private fun sortList(documentList: List<Document>, query: String?): ArrayList<Document>
    {
        val list = ArrayList<Document>()
        if (query == null || TextUtils.isEmpty(query)) list.addAll(documentList)
        else
        {
            val sorted = when (tagId)
            {
                R.id.rbName_doc -> documentList.filter { it.name.lowercase().contains(query.lowercase()) }
                R.id.rbTag_doc -> documentList.filter { it.tags.any { it.name.lowercase().contains(query.lowercase()) } }
                else ->
                {
                    val listNames = documentList.filter { it.name.lowercase().contains(query.lowercase()) }
                    val listTags = documentList.filter { it.tags.any { it.name.lowercase().contains(query.lowercase()) } }
                    LinkedHashSet<Document>().apply { addAll(listNames); addAll(listTags) }.toList()
                }
            }
            list.addAll(sorted)
        }
        return list
    }

    override fun onCreateOptionsMenu( menu: Menu ): Boolean
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_projects_list, menu)

        // Attach the search view to the search menu item
        val item = menu.findItem(R.id.search)
        // Links the MaterialSearchView from the layout to the search item of the menu.
        search_view.setMenuItem(item)

        return true
    }

    /**
     * Starts one download per document at once and counts completions down in remain. With 3
     * documents the dialog reads 3, then 2 and 1 after the first two callbacks; the third callback
     * finds remain at 1, dismisses the dialog and reloads the list. Failed and successful
     * downloads count the same. With an empty list no dialog is shown and no download starts.
     */
    fun showLoadingDialog()
    {
        var remain = documentList.size
        val dialogProgress = TransparentProgressDialog(this)

        if (documentList.size != 0)
        {
            dialogProgress.run {
                setCancelable(true)
                show()
                setContentView(R.layout.dialog_progress_sync)
                setTextView(getString(R.string.downloading), "$remain${getString(R.string.remain)}")
            }
        }

        documentList.forEach { document ->
            ApiHelperImpl.downloadDocument(
                    document,
                    object : Document.OnDownloadDone
                    {
                        override fun onDownloadDone(e: Exception?)
                        {
                            if (remain > 1)
                            {
                                remain--
                                if (e != null) dialogProgress.setTextView(null, "${remain}${getString(R.string.remain)}")
                                else dialogProgress.setTextView(null, "${remain}${getString(R.string.remain)}")
                            }
                            else
                            {
                                dialogProgress.dismiss()
                                updateDocumentsList()
                            }
                        }
                    }
            )
        }
    }

    private fun initRecyclerDocuments()
    {
        documentList = ArrayList()
        // Visit found by the optional visit_uuid extra; it is null when the extra is absent or no
        // row matches.
        val visit = this.intent.getStringExtra("visit_uuid")?.run {
            checkRealm()
            globalRealm.where(Visit::class.java).equalTo("uuid", this).findFirst()
        }

        // The five listeners are passed to the adapter by position, and AdapterDocumentsList
        // decides which click each one gets. The first ignores the click, and the second and third
        // download the document.
        val listener1 = ( AdapterDocumentsList.OnItemDocumentClickListener { _ -> })
        val listener2 = ( AdapterDocumentsList.OnItemDocumentClickListener { downloadDocument(it) })
        val listener3 = ( AdapterDocumentsList.OnItemDocumentClickListener { downloadDocument(it) })
        // Opens the document in CustomPDFActivity with no checklist item, visit or result
        // receiver, and with the seventh argument true.
        val listener4 = ( AdapterDocumentsList.OnItemDocumentClickListener {

            CustomPDFActivity.showDocument(
                    this,
                    it,
                    null,
                    null,
                    false,
                    null,
                    true,
                    false
            )
        })

        // Opens the PDF when a local file name exists; otherwise it downloads first and opens only
        // if the download succeeds.
        val listener5 = ( AdapterDocumentsList.OnItemDocumentClickListener { if (it.fileName != null) openPdfActivity(it) else downloadAndOpenDocument(it) } )

        adapterDocumentsList = AdapterDocumentsList(
                documentList,
                mode,
                visit,
                listener1,
                listener2,
                listener3,
                listener4,
                listener5
        )
        val layoutManager = LinearLayoutManager(this)

        recycler_documents.adapter = adapterDocumentsList
        recycler_documents.layoutManager = layoutManager
    }

    /**
     * Finds the Site for the site_uuid extra and takes its docsR list; a null docsR throws at the
     * !! assertion. When there are no documents, the empty card is shown in place of the recycler.
     * The adapter gets a detached copy made by copyFromRealm up to depth 2, so each document's
     * tags are copied too, filtered by the current searchQuery.
     */
    private fun updateDocumentsList()
    {
        val siteUuid = this.intent.getStringExtra("site_uuid")

        checkRealm()
        val site: Site = globalRealm.where(Site::class.java).equalTo("uuid", siteUuid).findFirst()
        documentList = site.docsR!!

        // show/hide empty screen
        if (documentList.isNullOrEmpty())
        {
            empty_documents_card_view.visible()
            recycler_documents.invisible()
        }
        else
        {
            empty_documents_card_view.invisible()
            recycler_documents.visible()
        }

        // The loading view is shown and hidden again within this one call on the same thread.
        loadingView.visibility = View.VISIBLE

        checkRealm()
        val documentsListOpen = globalRealm.copyFromRealm(documentList, 2)
        adapterDocumentsList.setList(sortList(documentsListOpen, searchQuery))

        loadingView.visibility = View.GONE
    }

    /**
     * Download this (single document) item.
     */
    private fun downloadDocument( document: Document )
    {
        if (!isNetworkAvailable())
        {
            showErrorDialog(
                    getString(R.string.title_internet_connection_false),
                    getString(R.string.internet_connection_false)
            )
        }
        else
        {
            val dialog = getProgressDialog(R.string.downloading)

            // The dialog is dismissed in either case; only a successful download reloads the list
            // so that the new state shows.
            ApiHelperImpl.downloadDocument(document,
                    object : Document.OnDownloadDone
                    {
                        override fun onDownloadDone(e: Exception?)
                        {
                            dialog.dismiss()
                            if (e != null)
                            {
                                showErrorDialog(
                                        getString(R.string.could_not_download_document_please_try_again),
                                        getString(R.string.download_failed)
                                )
                            }
                            else
                            {
                                // Update
                                updateDocumentsList()
                            }
                        }
                    }
            )
        }
    }

    private fun downloadAndOpenDocument( document: Document )
    {
        if (!isNetworkAvailable())
        {
            showErrorDialog(
                    getString(R.string.title_internet_connection_false),
                    getString(R.string.internet_connection_false)
            )
        }
        else
        {
            val dialog = getProgressDialog(R.string.downloading)
            ApiHelperImpl.downloadDocument(document,
                    object : Document.OnDownloadDone
                    {
                        override fun onDownloadDone(e: Exception?)
                        {
                            dialog.dismiss()
                            if (e != null)
                            {
                                showErrorDialog(
                                        getString(R.string.could_not_download_document_please_try_again),
                                        getString(R.string.download_failed)
                                )
                            }
                            else
                            {
                                // Update
                                updateDocumentsList()
                                // Opens the document object that was passed in, after the list has
                                // been reloaded.
                                openPdfActivity(document)
                            }
                        }
                    }
            )
        }
    }

    /**
     * Get progressDialog, set text, show dialog.
     *
     * @param textRes Text from resources
     */
    private fun getProgressDialog(@StringRes textRes: Int): TransparentProgressDialog
    {
        // The dialog is shown before setContentView swaps in the sync layout, and the text is set
        // on that layout afterwards.
        val dialog = TransparentProgressDialog(this)
        dialog.run {
            setCancelable(true)
            show()
            setContentView(R.layout.dialog_progress_sync)
            setTextView(getString(textRes))
        }
        return dialog
    }

    /**
     * Open a dialog, with errors and solutions.
     */
    fun showErrorDialog(internetConnectionError: String, errorMessage: String)
    {
        // The support contact string is appended to every error body.
        DialogCustom()
                .title(internetConnectionError)
                .body(errorMessage + getString(R.string.mail_us_at_support_archisnapper_com))
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(this).show()
    }

    /**
     * Opens a new PDF activity for this desired document.
     */
    fun openPdfActivity(document: Document)
    {
        // The extras forwarded to CustomPDFActivity are optional; the checklist item is null when
        // its uuid extra is absent or matches no row.
        val checklistUuid = this.intent.getStringExtra("checklist_item_uuid")
        val visitUuid = this.intent.getStringExtra("visit_uuid")
        val checklistItem = checklistUuid?.run {
            checkRealm()
            globalRealm.where(ChecklistItem::class.java).equalTo("uuid", this).findFirst()
        }
        val saveImageMode = this.intent.getBooleanExtra("save_image_mode", false)
        // The result receiver is passed on unchanged and may be null.
        val resultReceiver = intent.getParcelableExtra<ResultReceiver>("receiverTag")

        CustomPDFActivity.showDocument(
                this,
                document,
                checklistItem,
                visitUuid,
                saveImageMode,
                resultReceiver,
                false,
                false
        )
    }

    // stop realm

    override fun onDestroy()
    {
        // Clears subscriptions, then closes the Realm only if it is still open, before the
        // superclass runs.
        disposable.clear()
        if (!globalRealm.isClosed) globalRealm.close()
        super.onDestroy()
    }

    override fun onBackPressed()
    {
        // The keyboard is hidden before the default back handling runs.
        hideKeyboard(toolbar)
        super.onBackPressed()
    }

}
