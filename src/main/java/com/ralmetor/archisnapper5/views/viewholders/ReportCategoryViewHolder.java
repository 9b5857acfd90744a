/*
 * Holds the category label and the create-remark button of one category row, looked up once when
 * the holder is built so binding code reuses them through the getters.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportCategoryViewHolder extends RecyclerView.ViewHolder {
    private TextView catName;
    private Button newRemarkButton;

    public ReportCategoryViewHolder(View catView){
        super(catView);
        catName = catView.findViewById(R.id.category_text);
        newRemarkButton = catView.findViewById(R.id.action_create_remark);
    }

    public TextView getCatName() {
        return catName;
    }

    public Button getNewRemarkButton() {
        return newRemarkButton;
    }
}
