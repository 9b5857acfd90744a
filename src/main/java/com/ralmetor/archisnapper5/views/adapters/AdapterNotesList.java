/*
 * Deprecated adapter that lists either site notes or checklist notes, showing a date line and the
 * note text in each row. The mode comes from mCheckList, which only the three-argument constructor
 * sets; the two-argument constructor leaves it false, so that adapter shows site notes. Checklist
 * rows show a delete button and report both a tap and a delete with the note uuid, while site rows
 * hide the button and report only taps. setInternalList and setChecklistNotesList swap the
 * matching list and redraw, but neither changes the mode.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.SiteNote;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class AdapterNotesList extends RecyclerView.Adapter<AdapterNotesList.ViewHolder> {

    private List<SiteNote> internalNoteList;
    private List<ChecklistNote> mChecklistNotes;
    private NoteInteractionListener listener;
    /**
     * Chooses which of the two lists every method reads; the list for the other mode may be null.
     */
    private boolean mCheckList;

    public interface NoteInteractionListener {
        void onItemCheckNoteClickListener(String noteId);

        void onItemInternalNoteClick(String siteUuid);

        void onDeleteTappedListener(String noteId);
    }

    public AdapterNotesList(List<SiteNote> internalNoteList, NoteInteractionListener noteInteractionListener) {
        this.internalNoteList = internalNoteList;
        this.listener = noteInteractionListener;
    }

    public AdapterNotesList(List<ChecklistNote> checklistNotes, NoteInteractionListener noteInteractionListener, boolean fromCheckList) {
        this.mChecklistNotes = checklistNotes;
        this.listener = noteInteractionListener;
        mCheckList = fromCheckList;
    }

    public void setInternalList(List<SiteNote> list) {
        this.internalNoteList = list;
        notifyDataSetChanged();
    }

    public void setChecklistNotesList(List<ChecklistNote> list) {
        this.mChecklistNotes = list;
        notifyDataSetChanged();
    }

    @Override
    public AdapterNotesList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_internal_notes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String date;
        if (mCheckList) {
            ChecklistNote checklistNote = mChecklistNotes.get(position);
            // The update date wins over the creation date. If both are null, dateToString returns
            // an empty string and the date line is hidden further down.
            if (checklistNote.getUpdatedAt() != null) {
                date = dateToString(checklistNote.getUpdatedAt());
            } else {
                date = dateToString(checklistNote.getCreatedAt());
            }
            holder.textViewInternalNoteName.setText(date);
            holder.textViewInternalNoteDescription.setText(checklistNote.getText());
            holder.itemView.setOnClickListener(v -> listener.onItemCheckNoteClickListener(checklistNote.getUuid()));
            holder.buttonDeleteNote.setVisibility(View.VISIBLE);
            holder.buttonDeleteNote.setOnClickListener(v -> listener.onDeleteTappedListener(checklistNote.getUuid()));
        } else {
            SiteNote siteNote = internalNoteList.get(position);

            if (siteNote.getUpdatedAt() != null) {
                date = dateToString(siteNote.getUpdatedAt());
            } else {
                date = dateToString(siteNote.getCreatedAt());
            }
            holder.textViewInternalNoteName.setText(date);
            holder.textViewInternalNoteDescription.setText(siteNote.getText());
            holder.itemView.setOnClickListener(v -> listener.onItemInternalNoteClick(siteNote.getUuid()));
            holder.buttonDeleteNote.setVisibility(View.GONE);
        }
        // Hides the date line when there is no date, so the row leaves no blank gap. The else
        // branch resets visibility because holders are recycled between rows.
        if (date == null || date.isEmpty()) {
            holder.textViewInternalNoteName.setVisibility(View.GONE);
        } else {
            holder.textViewInternalNoteName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns dd.MM.yyyy in the English locale, so 9 January 2022 gives 09.01.2022. A null date
     * gives an empty string, which lets onBindViewHolder hide the field.
     */
    public String dateToString(Date date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            return dateFormat.format(date);
        } else return "";
    }

    @Override
    public int getItemCount() {
        // If the list for the active mode is null, size() throws NullPointerException; the catch
        // logs it and the method then returns zero rows.
        try {
            if (mCheckList) {
                return mChecklistNotes.size() == 0 ? 0 : mChecklistNotes.size();
            } else {
                return internalNoteList.size() == 0 ? 0 : internalNoteList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewInternalNoteName;
        private TextView textViewInternalNoteDescription;
        private ButtonBlueImage buttonDeleteNote;

        public ViewHolder(View itemView) {
            super(itemView);
            this.buttonDeleteNote = (ButtonBlueImage) itemView.findViewById(R.id.button_delete_note);
            this.textViewInternalNoteName = (TextView) itemView.findViewById(R.id.text_view_internal_notes_name);
            this.textViewInternalNoteDescription = (TextView) itemView.findViewById(R.id.text_view_internal_notes_description);
        }
    }
}
