/*
 * Shows a list of remark strings, one text row each, with no click handling.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.util.ArrayList;
import java.util.List;

public class AdapterRemarksList extends RecyclerView.Adapter<AdapterRemarksList.ViewHolder> {

    /**
     * Starts empty so getItemCount works before setList is called. setList may pass null, which
     * counts as zero rows.
     */
    private List<String> remarksList = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, so later edits to it appear only after another notify
     * call.
     */
    public void setList(List<String> list) {
        this.remarksList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_notes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String remarks = remarksList.get(position);
        holder.textViewInternalNoteName.setText(remarks);

    }

    @Override
    public int getItemCount() {
        return remarksList == null ? 0 : remarksList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewInternalNoteName;
        private ButtonBlueImage buttonAdd;

        public ViewHolder(View itemView) {
            super(itemView);

            this.textViewInternalNoteName = itemView.findViewById(R.id.text_view_standard_text);
            this.buttonAdd = itemView.findViewById(com.ralmetor.safetysnapper5.R.id.button_add);

        }
    }
}
