/*
 * Holds the status row's title label and its editable status field, looked up once in the
 * constructor so binding code can fill the title and read or watch the field through the getters.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportStatusTitleViewHolder extends RecyclerView.ViewHolder{
    private TextView statusTitleTextView;
    private EditText editText;

    public ReportStatusTitleViewHolder(View itemView) {
        super(itemView);
        statusTitleTextView = itemView.findViewById(R.id.status_title_text_view);
        editText = itemView.findViewById(R.id.site_report_edit_status_text);
    }

    public TextView getStatusTitleTextView() {
        return statusTitleTextView;
    }

    public EditText getEditText() {
        return editText;
    }
}
