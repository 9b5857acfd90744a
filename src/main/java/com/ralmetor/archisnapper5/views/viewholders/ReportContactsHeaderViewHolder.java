/*
 * Holds the title, description and empty-message views of the people-present header row, looked up
 * once in the constructor. Getters expose them to binding code, while setters only swap the cached
 * reference and leave the layout inside itemView unchanged.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportContactsHeaderViewHolder extends RecyclerView.ViewHolder{
    private TextView titleView;
    private TextView descriptionView;
    private TextView isEmptyContactsTextView;

    public ReportContactsHeaderViewHolder(View itemView){
        super(itemView);
        titleView = itemView.findViewById(R.id.description_people_present);
        isEmptyContactsTextView = itemView.findViewById(R.id.report_edit_presences_empty);
        descriptionView = itemView.findViewById(R.id.description_contacts_recycler);
    }

    public TextView getIsEmptyContactsTextView() {
        return isEmptyContactsTextView;
    }

    public void setIsEmptyContactsTextView(TextView isEmptyContactsTextView) {
        this.isEmptyContactsTextView = isEmptyContactsTextView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
