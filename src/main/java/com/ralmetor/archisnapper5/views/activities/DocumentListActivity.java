/*
 * Shows the documents attached to the site named by the "site_uuid" extra, with a card in place of
 * the list when there are none. onCreate picks show or select mode from the intent, finds the
 * views, sets up the toolbar and the adapter, and only then fills the list, because
 * updateDocumentsList hands its result to the adapter built in initRecyclerDocuments. Adapter
 * callbacks either download a document and refresh the list on success, or open it in
 * CustomPDFActivity, passing the visit, checklist item, receiver and save-image flag read from the
 * intent. A Realm instance opened during adapter setup and closed in onDestroy backs the visit and
 * checklist item lookups.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterDocumentsList;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DocumentListActivity extends AppCompatActivity {
    private AdapterDocumentsList adapterDocumentsList;
    private Toolbar actionBarToolBar;
    private List<Document> documentsList;
    private RecyclerView recyclerView;
    private CardView emptyCard;
    private DownloadManager downloadManager;
    private long fileDownload;
    private Realm realm;
    /**
     * Starts as show mode; onCreate switches it to select mode before initRecyclerDocuments runs,
     * since the adapter receives the value only once, at construction.
     */
    private int mode = AppConstants.getPdfModeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        Intent extras = getIntent();
        if (extras.getBooleanExtra("pdf_mode_select", false)) {
            mode = AppConstants.getPdfModeSelect();
        }
        // The order matters: the views must be found before the toolbar and recycler are
        // configured, and the adapter must exist before updateDocumentsList calls setList on it.
        createUI();
        initActionToolBar();
        initRecyclerDocuments();
        updateDocumentsList();
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch the list is loaded a second
        // time; on later returns this picks up documents changed while the screen was hidden.
        if (adapterDocumentsList != null && recyclerView != null) {
            updateDocumentsList();
        }

        // A one-shot flag kept in shared preferences; it is cleared before finishing so that the
        // next time this screen opens it does not close straight away.
        if (ManagerSharedPreferences.shouldCloseDocumentsListWhenReturn()) {
            ManagerSharedPreferences.setShouldCloseDocumentsListWhenReturn(false);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the instance opened in initRecyclerDocuments, which the adapter's visit and the
        // checklist item lookups in the open callback rely on while the screen lives.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    private void createUI() {
        actionBarToolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        recyclerView = (RecyclerView) findViewById(com.ralmetor.safetysnapper5.R.id.recycler_documents);
        emptyCard = (CardView) findViewById(com.ralmetor.safetysnapper5.R.id.empty_documents_card_view);
    }

    private void initActionToolBar() {
        setSupportActionBar(actionBarToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.text_title_documents);
        }
        actionBarToolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initRecyclerDocuments() {
        // The adapter starts with an empty list; the real contents arrive through setList in
        // updateDocumentsList.
        documentsList = new ArrayList<>();
        String visitUuid = getIntent().getStringExtra("visit_uuid");
        realm = Realm.getDefaultInstance();
        // Null when the intent has no "visit_uuid" or no visit matches; the open callback then
        // passes a null visit uuid on to CustomPDFActivity.
        Visit visit = visitUuid != null
                ? realm.where(Visit.class).equalTo("uuid", visitUuid).findFirst() : null;
        // Callbacks in constructor order: one that does nothing, two that both start
        // downloadDocument, one that opens the document with no checklist item, visit or receiver,
        // and one that opens it with the context carried by this screen's intent.
        adapterDocumentsList = new AdapterDocumentsList(documentsList, mode, visit, doc -> {
        }, this::downloadDocument, this::downloadDocument, doc -> CustomPDFActivity.showDocument(DocumentListActivity.this, doc, null, null, false, null, true, false), doc -> {
            // Read at tap time, so each open re-queries the checklist item through the activity's
            // Realm.
            String checkListItemActivityUuid = getIntent().getStringExtra("checklist_item_uuid");
            ChecklistItem checkListItemActivity = null;
            if (checkListItemActivityUuid != null) {
                checkListItemActivity = realm.where(ChecklistItem.class).equalTo("uuid", checkListItemActivityUuid).findFirst();
            }
            boolean saveImageMode = getIntent().getBooleanExtra("save_image_mode", false);
            ResultReceiver receiverTag = getIntent().getParcelableExtra("receiverTag");
            // Always false on this path, whereas the other open callback passes true in the same
            // argument position.
            boolean addPageMode = false;
            CustomPDFActivity.showDocument(DocumentListActivity.this, doc, checkListItemActivity, visit != null ? visit.getUuid() : null, saveImageMode, receiverTag, addPageMode, false);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(DocumentListActivity.this, layoutManager.getOrientation());
        recyclerView.setAdapter(adapterDocumentsList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(verticalDecoration);
    }

    private void updateDocumentsList() {
        // The site is looked up again on every refresh so the list reflects its current documents.
        String siteUuid = getIntent().getStringExtra("site_uuid");
        Realm realm = Realm.getDefaultInstance();

        Site site = realm.where(Site.class).equalTo("uuid", siteUuid).findFirst();
        documentsList = site.getDocsR();
        // A null or empty list shows the card. INVISIBLE, rather than GONE, keeps the recycler's
        // layout space.
        if (CommonExtensionsKt.isNullOrEmpty(documentsList)) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapterDocumentsList.setList(documentsList);
        realm.close();
    }


    /**
     * The dialog is indeterminate and has its number and percent text removed, because no progress
     * values are ever given to it; the user can cancel it with back.
     */
    private void downloadDocument(Document doc) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The callback's throwable is null on success, which triggers a list refresh; otherwise
        // the progress dialog is replaced by a failure alert and the list is left as it was.
        ApiHelperImpl.downloadDocument(doc, throwable -> {
            progressDialog.dismiss();
            if (throwable != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.download_failed)
                        .setMessage(R.string.could_not_download_document_please_try_again)
                        .setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                updateDocumentsList();
            }
        });
    }
}
