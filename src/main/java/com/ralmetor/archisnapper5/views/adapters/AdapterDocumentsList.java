/*
 * Lists documents for a visit, with a horizontal tag strip and a set of download, re-download,
 * view and select buttons on each row. Which buttons appear depends on whether the document has a
 * file name and on the mode passed in, which compares against AppConstants' show and select modes.
 * Each button hands the bound Document to its own listener. setList posts its redraw through the
 * RecyclerView stored when the adapter was attached.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter list
 */
public class AdapterDocumentsList extends RecyclerView.Adapter<AdapterDocumentsList.ViewHolder> {

    private List<Document> documentsList;
    /**
     * All five share one interface type, so the constructor argument order alone decides which
     * listener serves which button.
     */
    private OnItemDocumentClickListener mOnItemDocumentClickListener, mOnDownloadClickListener,
            mOnReDownloadClickListener, mOnViewClickListener, mOnSelectClickListener;
    private RecyclerView recyclerView;
    private int mMode;
    private Visit mVisit;


    public AdapterDocumentsList(List<Document> documentsList, int mode, Visit visit,
                                OnItemDocumentClickListener onItemDocumentClickListener,
                                OnItemDocumentClickListener onDownloadClickListener,
                                OnItemDocumentClickListener onReDownloadClickListener,
                                OnItemDocumentClickListener onViewClickListener,
                                OnItemDocumentClickListener onSelectClickListener) {
        this.documentsList = documentsList;
        this.mOnItemDocumentClickListener = onItemDocumentClickListener;
        this.mOnDownloadClickListener = onDownloadClickListener;
        this.mOnReDownloadClickListener = onReDownloadClickListener;
        this.mOnViewClickListener = onViewClickListener;
        this.mOnSelectClickListener = onSelectClickListener;
        this.mMode = mode;
        this.mVisit = visit;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the host RecyclerView so that setList can post through it.
        this.recyclerView = recyclerView;
    }

    /**
     * Must only be called after the adapter is attached to a RecyclerView, because the redraw is
     * posted through the stored one.
     */
    public void setList(List<Document> documentsList) {
        this.documentsList = documentsList;
        // Posted so the change notification runs on the UI thread
        this.recyclerView.post(this::notifyDataSetChanged);
    }

    /**
     * On create view holder
     */
    @Override
    public AdapterDocumentsList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View subjectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_documents_refactoring, parent, false);
        return new AdapterDocumentsList.ViewHolder(subjectView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Document document = documentsList.get(position);
        // Shows the last update date when there is one, and otherwise falls back to the creation
        // date.
        Date date = document.getUpdatedAt() != null ? document.getUpdatedAt() : document.getCreatedAt();
        String createdAt = dateToString(date);

        int countChecklistItems = document.getFilteredChecklistitemsForVisit(mVisit).size();
        int checklistItemCount = document.getChecklistitemsForVisit(mVisit).size();

        // The count compares the visit's filtered checklist items with all of them. For example, 2
        // of 5 gives "Name (2/5)", while 5 of 5 gives just "Name (5)".
        String documentName = (countChecklistItems < checklistItemCount) ? document.getName() + " (" + countChecklistItems + "/" + checklistItemCount + ")"
                : document.getName() + " (" + checklistItemCount + ")";

        // Null and empty tag lists both hide the strip. Otherwise the row's own tag adapter takes
        // the new items.
        if (document.getTags() != null && !document.getTags().isEmpty()) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.adapter.setItems(document.getTags());
        } else {
            holder.recyclerView.setVisibility(View.GONE);
        }

        holder.textViewDocumentName.setText(documentName);
        if (createdAt.isEmpty()) {
            holder.textViewDocumentDescription.setVisibility(View.INVISIBLE);
        } else {
            holder.textViewDocumentDescription.setVisibility(View.VISIBLE);
        }
        holder.textViewDocumentDescription.setText(createdAt);

        int color;
        // A set file name selects the re-download layout and a blue name. Without one, the row
        // shows a download button and a grey name.
        if (document.getFileName() != null) {
            holder.downloadDocument.setVisibility(View.GONE);
            holder.redownloadDocument.setVisibility(View.VISIBLE);
            // In show mode only the view button appears; in select mode only the select button
            // appears. Both branches label the select button with the open text.
            if (mMode == AppConstants.getPdfModeShow()) {
                holder.viewDocument.setVisibility(View.VISIBLE);
                holder.selectDocument.setVisibility(View.GONE);
                holder.selectDocument.setText(holder.selectDocument.getContext().getString(R.string.open));
                holder.viewDocument.setOnClickListener(v -> mOnViewClickListener.onItemDocumentClick(document));
            } else if (mMode == AppConstants.getPdfModeSelect()) {
                holder.viewDocument.setVisibility(View.GONE);
                holder.selectDocument.setVisibility(View.VISIBLE);
                holder.selectDocument.setText(holder.selectDocument.getContext().getString(R.string.open));
                holder.selectDocument.setOnClickListener(v -> mOnSelectClickListener.onItemDocumentClick(document));
            }
            holder.redownloadDocument.setOnClickListener(v -> mOnReDownloadClickListener.onItemDocumentClick(document));
            color = R.color.color_button_blue;

        } else {
            holder.downloadDocument.setVisibility(View.VISIBLE);
            holder.redownloadDocument.setVisibility(View.GONE);
            // Removing the download button and adding it back at index 0 of its parent
            // LinearLayout makes it the first button in the row, whatever order the layout file
            // gives.
            LinearLayout buttonContainer = ((LinearLayout) holder.downloadDocument.getParent());
            ButtonBlueImage downloadButton = holder.downloadDocument;
            buttonContainer.removeView(downloadButton);
            buttonContainer.addView(downloadButton, 0);

            // Any mode other than show offers select before download. In show mode the view button
            // is INVISIBLE rather than GONE, so it still takes its space and the row keeps its
            // shape.
            if (mMode != AppConstants.getPdfModeShow()) {
                holder.selectDocument.setVisibility(View.VISIBLE);
                holder.selectDocument.setOnClickListener(v -> mOnSelectClickListener.onItemDocumentClick(document));
                holder.viewDocument.setVisibility(View.GONE);
            } else {
                holder.selectDocument.setVisibility(View.GONE);
                holder.viewDocument.setVisibility(View.INVISIBLE);
            }
            holder.downloadDocument.setOnClickListener(v -> mOnDownloadClickListener.onItemDocumentClick(document));
            color = R.color.color_grey_text_project;
        }
        // The color chosen in the branch above is a resource id, resolved against the row's
        // context.
        holder.textViewDocumentName.setTextColor(ContextCompat.getColor(holder.textViewDocumentName.getContext(), color));
    }

    /**
     * Formats the date as the full English month name, a two-digit day and a four-digit year.
     * Fixing Locale.ENGLISH keeps month names in English whatever the device language.
     */
    private String dateToString(Date date) {
        DateFormat df = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        return df.format(date);
    }

    @Override
    public int getItemCount() {
        // Zero rows when the list is null, for example if the constructor received null.
        if (documentsList == null) return 0;
        return documentsList.size();
    }


    /**
     * Interface to receive click events.
     */
    public interface OnItemDocumentClickListener {
        void onItemDocumentClick(Document document);
    }

    /**
     * Class ViewHolder - Encapsulate the TextView into a ViewHolder so it
     * could be created upon first instantiation and reused for the remaining instances
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Textview to display on each row
        private TextView textViewDocumentName, textViewDocumentDescription;
        private ButtonBlueImage downloadDocument, viewDocument, redownloadDocument, selectDocument;
        private RecyclerView recyclerView;
        private AdapterDocumentTags adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewDocumentName = itemView.findViewById(R.id.text_view_name_document);
            textViewDocumentDescription = itemView.findViewById(R.id.text_view_document_description);
            // Looks up the id through the R class of com.ralmetor.safetysnapper5, not through this
            // package's R.
            recyclerView = itemView.findViewById(com.ralmetor.safetysnapper5.R.id.recycler);
            downloadDocument = itemView.findViewById(R.id.button_download_document);
            viewDocument = itemView.findViewById(R.id.button_view_document);
            redownloadDocument = itemView.findViewById(R.id.button_redownload_document);
            selectDocument = itemView.findViewById(R.id.button_select_document);
            // The tag strip is set up once per holder, so later binds only pass it new items.
            configureRecycler();
        }

        /**
         * Each row gets its own AdapterDocumentTags and a horizontal LinearLayoutManager, so tags
         * scroll sideways inside the row without affecting the outer list.
         */
        private void configureRecycler() {
            adapter = new AdapterDocumentTags();
            LinearLayoutManager linearlayoutManager = new LinearLayoutManager(recyclerView.getContext());
            linearlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearlayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }
}
