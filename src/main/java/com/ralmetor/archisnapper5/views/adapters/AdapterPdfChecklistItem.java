/*
 * Lists checklist items for a PDF view as rows with a coloured badge and a name, filters them
 * case-insensitively by name, and reports taps to OnItemClickListener. Two lists are kept:
 * originalDataSet holds every item, and cheklistItems holds what filter last kept, which is what
 * rows are drawn from. Items with no first seen label get sequential indexes in newItems. The
 * badge for such an item is built from its index through CommonUtils.characterForIndex and written
 * back into the item. The constructor and setList both add to newItems, and it is never cleared.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AdapterPdfChecklistItem extends RecyclerView.Adapter<AdapterPdfChecklistItem.ViewHolder> {

    private OnItemClickListener mOnClickListener;
    private List<ChecklistItem> cheklistItems;
    /**
     * The full, unfiltered set; filter always rebuilds cheklistItems from this list.
     */
    private List<ChecklistItem> originalDataSet;
    /**
     * Maps an item uuid to its index among unlabelled items only, counted in the order of the list
     * given to findNewCheckListItems. Later scans overwrite the index for a repeated uuid and keep
     * entries for items no longer shown.
     */
    private HashMap<String, Integer> newItems = new HashMap<>();

    public interface OnItemClickListener {
        void onItemClick(ChecklistItem checklistItem);
    }

    public AdapterPdfChecklistItem(List<ChecklistItem> checklistItemList, OnItemClickListener onItemClickListener) {
        // Both lists are copies, so clearing them in setList or filter leaves the caller's list
        // untouched.
        this.cheklistItems = new ArrayList<>(checklistItemList);
        this.mOnClickListener = onItemClickListener;
        this.originalDataSet = new ArrayList<>(checklistItemList);
        findNewCheckListItems(checklistItemList);
    }

    /**
     * The list argument becomes the data shown; data is only scanned for unlabelled items and need
     * not be the same list. Any active search is dropped, because filter runs with an empty
     * string.
     */
    public void setList(List<ChecklistItem> list, List<ChecklistItem> data) {
        //Clear original data and add alls from list
        originalDataSet.clear();
        originalDataSet.addAll(list);
        //And refresh our checklistItems list with filtered data
        filter("");
        //Index the items of the base data that have no first seen label yet
        findNewCheckListItems(data);
        notifyDataSetChanged();
    }

    /**
     * The counter advances only for unlabelled items. With items A (labelled), B (null label) and
     * C (empty label), B gets 0 and C gets 1.
     */
    private void findNewCheckListItems(List<ChecklistItem> checklistItemList) {
        int position = 0;
        for (ChecklistItem item : checklistItemList) {
            if (item.getFirstSeenLabel() == null || item.getFirstSeenLabel().isEmpty()) {
                newItems.put(item.getUuid(), position);
                position++;
            }
        }
    }

    public HashMap<String, Integer> getHashItems() {
        return newItems;
    }

    @Override
    public AdapterPdfChecklistItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_pdf_checklist_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Matching is a case-insensitive substring test on the name, so "Wall" keeps "Outer wall" and
     * "Wallpaper". Null or empty text restores the full set.
     */
    public void filter(final String text) {
        Timber.i(text);
        // clear the data set
        cheklistItems.clear();

        // check for empty search
        // if empty search then copy all items from original data set
        if (TextUtils.isEmpty(text)) {
            cheklistItems.addAll(originalDataSet);
        } else {

            // change all strings to lowercase for an easy search
            String finalText = text.toLowerCase();

            // filter all the items which match the searched string
            for (ChecklistItem item : originalDataSet) {
                if (item.getName().toLowerCase().contains(finalText)) {
                    cheklistItems.add(item);
                }
            }
        }
        // notify the adapter of the changes in the data set
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdapterPdfChecklistItem.ViewHolder holder, int position) {
        ChecklistItem item = cheklistItems.get(position);
        if (item != null) {
            int color = R.color.color_button_blue;
            // Status "ok" gives the ok colour and "not_ok" gives red; anything else, including
            // null, keeps the default blue.
            if (item.getStatus() != null && item.getStatus().equals("ok")) {
                color = R.color.color_ok;
            } else if (item.getStatus() != null && item.getStatus().equals("not_ok")) {
                color = R.color.color_red;
            }
            setColor(holder.textViewChar.getContext(), holder.textViewChar.getBackground(), color);
            holder.textViewName.setText(item.getName());

            String imageText = "";
            if (item.getFirstSeenLabel() != null && !item.getFirstSeenLabel().isEmpty()) {
                imageText = item.getFirstSeenLabel();
            } else {
                // An unlabelled item missing from newItems falls back to index 0, so it gets the
                // same badge as the first indexed item.
                int p = newItems.get(item.getUuid()) == null ? 0 : newItems.get(item.getUuid());
                // Binding writes the computed character into the item itself, so the model is
                // changed as a side effect of display.
                item.setCharacterForIndex(CommonUtils.characterForIndex(p));
                imageText = CommonUtils.characterForIndex(p);
                Timber.e("--- getAnnotationButtonText text: " + imageText + "  position: " + p);
            }
            holder.textViewChar.setText(imageText);

            holder.itemView.setOnClickListener(v -> {
                mOnClickListener.onItemClick(item);

            });
        }
    }

    /**
     * Tints the badge's existing background with the given colour resource.
     */
    private void setColor(Context context, Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, color));
    }

    @Override
    public int getItemCount() {
        return CommonExtensionsKt.isNullOrEmpty(cheklistItems) ? 0 : cheklistItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewName;
        private TextView textViewChar;

        public ViewHolder(View itemView) {
            super(itemView);

            this.textViewChar = (TextView) itemView.findViewById(R.id.cell_pdf_character);
            this.textViewName = (TextView) itemView.findViewById(R.id.cell_pdf_name);

        }
    }
}
