/*
 * Holds the save button of the report footer row, looked up once in the constructor; the setter
 * swaps only the cached reference, not the button in the layout.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportFooterViewHolder extends RecyclerView.ViewHolder {
    private Button saveReportButton;

    public ReportFooterViewHolder(View itemView) {
        super(itemView);
        saveReportButton = itemView.findViewById(R.id.activity_site_visit_save);
    }

    public Button getSaveReportButton() {
        return saveReportButton;
    }

    public void setSaveReportButton(Button saveReportButton) {
        this.saveReportButton = saveReportButton;
    }
}
