/*
 * Holds the name, position text and selection image views of one contact row, looked up once in
 * the constructor. The getters expose them so binding code can fill the row without repeated view
 * lookups.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.safetysnapper5.R;

public class ReportContactViewHolder extends RecyclerView.ViewHolder {
    private TextView textViewContactName;
    private TextView textViewContactDescription;
    private ImageView mImageView, mPhoneImage;

    public ReportContactViewHolder(View itemView) {
        super(itemView);
        textViewContactName = itemView.findViewById(R.id.text_name);
        // The description getter returns the layout's position field.
        textViewContactDescription = itemView.findViewById(R.id.text_position);
        mImageView = itemView.findViewById(R.id.image_selected);
    }

    public TextView getTextViewContactName() {
        return textViewContactName;
    }

    public TextView getTextViewContactDescription() {
        return textViewContactDescription;
    }

    public ImageView getmImageView() {
        return mImageView;
    }
}
