/*
 * Lists Checklist names in a RecyclerView and reports the tapped Checklist to one
 * OnItemClickListener. The list comes from the constructor and can be swapped with setList, which
 * redraws all rows. Each row shows only the checklist's name, and a null list counts as empty.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Checklist;

import java.util.List;

/**
 * RecyclerView адаптер для отображения списка проверок созданных архитектором.
 */
public class AdapterChecklistsList extends RecyclerView.Adapter<AdapterChecklistsList.ViewHolder> {

    /**
     * May be null, either from the constructor or from setList. getItemCount guards that case.
     */
    private List<Checklist> checklistsList;

    /**
     * Called on every row tap without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Адаптер RecylerView списка проверок.
     * @param checklistsList список проверок
     * @param listener нажатие на проверку
     */
    public AdapterChecklistsList(List<Checklist> checklistsList, OnItemClickListener listener) {
        this.checklistsList = checklistsList;
        mOnItemClickListener = listener;
    }

    /**
     * Установка списка проверок в адаптер
     * @param checklistsList список проверок
     */
    public void setList(List<Checklist> checklistsList){
        // Replaces the list by reference and rebinds every row. Later edits to the same list
        // object need another notify before they show.
        this.checklistsList = checklistsList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private View cellView;
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Keeps the whole row view so a tap anywhere on the cell counts as selecting the
            // checklist.
            cellView = itemView;
            textView = (TextView) itemView.findViewById(R.id.text_view_checklists_list);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_checklists_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The Checklist is captured at bind time, so the listener reports the item the row showed
        // rather than looking up a position that may have moved.
        final Checklist checklist = (Checklist) this.checklistsList.get(position);
        // Only the name is shown. A null name shows as empty text.
        holder.textView.setText(checklist.getName());

        holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(checklist);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so no row is bound until a list is present.
        return checklistsList == null ? 0 : this.checklistsList.size();
    }

    /**
     * Интерфейс прослушивающий нажатия на определённый объект списка
     */
    public interface OnItemClickListener {
        void onItemClick(Checklist checklist);
    }
}
