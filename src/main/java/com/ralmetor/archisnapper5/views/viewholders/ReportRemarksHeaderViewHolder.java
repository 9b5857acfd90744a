/*
 * Holds the remarks section header, namely the title, a button for viewing all checklist items on
 * the PDF, and the empty-list message, looked up once in the constructor. Setters replace only the
 * cached references, so the views inside itemView stay as they are.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportRemarksHeaderViewHolder extends RecyclerView.ViewHolder{
    private TextView titleView;
    private Button pdfButton;
    private TextView isEmptyTextView;

    public ReportRemarksHeaderViewHolder(View itemView){
        super(itemView);
        titleView = itemView.findViewById(R.id.report_edit_checklist_title);
        pdfButton = itemView.findViewById(R.id.action_view_all_checklistitems_on_pdf);
        isEmptyTextView = itemView.findViewById(R.id.report_edit_checklist_empty);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public Button getPdfButton() {
        return pdfButton;
    }

    public void setPdfButton(Button pdfButton) {
        this.pdfButton = pdfButton;
    }

    public TextView getIsEmptyTextView() {
        return isEmptyTextView;
    }

    public void setIsEmptyTextView(TextView isEmptyTextView) {
        this.isEmptyTextView = isEmptyTextView;
    }
}
