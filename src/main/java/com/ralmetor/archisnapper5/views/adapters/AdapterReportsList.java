/*
 * Shows a list of Visit records as report cells in a RecyclerView. Each row's text depends on
 * whether the visit is uploaded and, when it has a checklist id, on a Checklist name looked up
 * through a Realm instance that the adapter opens in its constructor. setList replaces the backing
 * list and redraws every row. onBindViewHolder fills one cell and routes its seven click targets
 * to the OnItemReportClickListener with that row's Visit. clearData closes and drops the Realm, so
 * it belongs after the last bind, because binding a row with a nonzero checklist id queries that
 * Realm.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.views.custom.ButtonTransparentImage;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterReportsList extends RecyclerView.Adapter<AdapterReportsList.ViewHolder> {

    /**
     * Backing rows; this stays null until setList is called, and getItemCount reports that as zero
     * items.
     */
    private List<Visit> visitsList;

    private OnItemReportClickListener onItemReportClickListener;
    /**
     * Opened in the constructor and owned by this adapter; clearData closes it and sets it to
     * null.
     */
    private Realm realm;

    public AdapterReportsList(OnItemReportClickListener onItemReportClickListener) {
        this.onItemReportClickListener = onItemReportClickListener;
        realm = Realm.getDefaultInstance();
    }

    /**
     * The list is kept by reference, and notifyDataSetChanged rebinds every visible row rather
     * than computing a diff.
     */
    public void setList(List<Visit> list) {
        this.visitsList = list;
        notifyDataSetChanged();
    }

    public List<Visit> getVisitsList() {
        return visitsList;
    }

    @Override
    public AdapterReportsList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated with attachToRoot false so that RecyclerView itself attaches it to
        // the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_reports_list_v2, parent, false);
        return new AdapterReportsList.ViewHolder(view);
    }

    private String dateToString(Date date) {
        String dateFormat = "MMM dd, yyyy, hh:mm aaa";
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * The date becomes day, month and year, zero-padded and separated by dots; Locale.ENGLISH
     * fixes the output regardless of the device locale.
     */
    private String dateToSimpleString(Date date) {
        String dateFormat = "dd.MM.yyyy";
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return formatter.format(date);
    }

    @Override
    public void onBindViewHolder(AdapterReportsList.ViewHolder holder, final int position) {
        // A null entry leaves the recycled holder with whatever text and listeners its previous
        // row set.
        Visit model = visitsList.get(position);
        if (model != null) {
            // The date text is always in dd.MM.yyyy form, and for uploaded rows the status may be
            // appended to it below.
            String reportDate = dateToSimpleString(model.getDate());
            // A checklist id of 0 means no checklist; any other id is resolved with a synchronous
            // Realm query on every bind of the row.
            if (model.getChecklistId() != 0) {
                Checklist checklist = realm.where(Checklist.class).equalTo("id", model.getChecklistId()).findFirst();
                // The label is shown only for a found checklist with a non-empty name; every other
                // path sets it GONE so a recycled holder does not keep a stale name.
                if (checklist != null && checklist.getName() != null && !checklist.getName().isEmpty()) {
                    holder.textChecklistName.setVisibility(View.VISIBLE);
                    holder.textChecklistName.setText(checklist.getName());
                } else { holder.textChecklistName.setVisibility(View.GONE); }
            } else { holder.textChecklistName.setVisibility(View.GONE); }
            // Uploaded visits show their own title and the date with status, while pending ones
            // show the generic report string and a red sync-pending message in place of the date.
            if (model.isUploaded()) {
                String report_name = model.getTitle();
                // A null or empty title falls back to the generic report string.
                if (TextUtils.isEmpty(report_name)) {
                    report_name = holder.itemView.getContext().getString(R.string.report);
                }
                // With date text D and status S the line reads "D - S"; a null or empty status
                // leaves D alone.
                if (!TextUtils.isEmpty(model.getStatus())) {
                    reportDate += " - " + model.getStatus();
                }
                holder.textViewReportName.setText(report_name);
                holder.textViewReportDate.setText(reportDate);
                holder.buttonOpenAction.setVisibility(View.VISIBLE);
                holder.buttonAdditionalActions.setVisibility(View.VISIBLE);
            } else {
                holder.textViewReportName.setText(R.string.report);
                // The pending text is wrapped in a font tag and rendered through Html.fromHtml so
                // that it appears in red.
                String unsynced_report = "<font color='#ff0000'>" + holder.body.getContext().getString(R.string.sync_pending) + "</font>";
                holder.textViewReportDate.setText(Html.fromHtml(unsynced_report));
                holder.buttonOpenAction.setVisibility(View.VISIBLE);
                holder.buttonAdditionalActions.setVisibility(View.VISIBLE);
            }
            // Listeners are set on every bind, replacing those from the holder's previous row, and
            // each lambda captures this row's Visit rather than the position.
            holder.bodyMain.setOnClickListener(view -> onItemReportClickListener.onBodyClick(model));
            holder.buttonEditReport.setOnClickListener(view -> onItemReportClickListener.onItemEditClick(model));
            holder.buttonEditOnlineReport.setOnClickListener(view -> onItemReportClickListener.onItemEditOnlineClick(model));
            holder.buttonDeleteReport.setOnClickListener(view -> onItemReportClickListener.onItemDeleteClick(model));
            holder.buttonViewOnlineReport.setOnClickListener(view -> onItemReportClickListener.onItemViewOnlineClick(model));
            holder.buttonOpenAction.setOnClickListener(view -> onItemReportClickListener.onItemOpenClick(model));
            holder.buttonAdditionalActions.setOnClickListener(view -> onItemReportClickListener.onItemActionsClick(model));
        }
    }

    @Override
    public int getItemCount() {
        return visitsList == null ? 0 : visitsList.size();
    }

    /**
     * A second call does nothing, because realm is already null after the first.
     */
    public void clearData() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
            realm = null;
        }
    }

    /**
     * Holds the cell's views, looked up once per inflated cell so that binding does not search the
     * hierarchy again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout body;
        View bodyMain;
        ButtonTransparentImage buttonOpenAction;
        ButtonTransparentImage buttonAdditionalActions;
        ButtonTransparentImage buttonEditReport;
        ButtonTransparentImage buttonEditOnlineReport;
        ButtonTransparentImage buttonDeleteReport;
        ButtonTransparentImage buttonViewOnlineReport;
        TextView textViewReportName;
        TextView textViewReportDate;
        TextView textChecklistName;

        public ViewHolder(View view) {
            super(view);
            body = view.findViewById(R.id.ll_body_layout);
            bodyMain = view.findViewById(R.id.body_main);
            buttonOpenAction = view.findViewById(R.id.report_open_action);
            buttonAdditionalActions = view.findViewById(R.id.report_additional_actions);
            buttonEditReport = view.findViewById(R.id.button_edit_report);
            buttonEditOnlineReport = view.findViewById(R.id.button_edit_online_report);
            buttonDeleteReport = view.findViewById(R.id.button_delete_report);
            buttonViewOnlineReport = view.findViewById(R.id.button_view_online_report);
            textViewReportName = view.findViewById(R.id.text_view_report_name);
            textViewReportDate = view.findViewById(R.id.text_view_report_date);
            textChecklistName = view.findViewById(R.id.text_view_checklist_name);
            // ORs in the underline flag while keeping the existing paint flags, so the checklist
            // name is drawn underlined.
            textChecklistName.setPaintFlags(textChecklistName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Callbacks for the cell's click targets; each one receives the Visit bound to the clicked
     * row.
     */
    public interface OnItemReportClickListener {
        void onBodyClick(Visit model);
        void onItemEditClick(Visit model);
        void onItemEditOnlineClick(Visit model);
        void onItemDeleteClick(Visit model);
        void onItemViewOnlineClick(Visit model);
        void onItemOpenClick(Visit model);
        void onItemActionsClick(Visit model);
    }
}
