/*
 * Shows a date picker dialog and, once a date is chosen, stores it on an optional checklist item
 * in Realm and passes it to an optional callback. Callers set the item and the callback with
 * setChecklistItem and setView before the dialog is shown. The chosen date is kept in mCalendar,
 * which starts at the current date.
 */
package com.ralmetor.archisnapper5.views.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Visit;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
                                implements DatePickerDialog.OnDateSetListener{

    public static final String FRAGMENT_TAG = "datepicker";

    private Calendar mCalendar;
    private ChecklistItem mItem;
    private UpdateDateTextView updateView;

    public void setView(UpdateDateTextView view){
        updateView = view;
    }

    public void setChecklistItem(ChecklistItem item){
        mItem = item;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps a date already chosen on this instance, and otherwise starts from today.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);

        // With an item set, the date and an update time are written in one transaction, and the
        // parent visit's uploaded flag is cleared so the change counts as not yet uploaded. The
        // Realm opened here is closed in finally even if the transaction throws.
        if(mItem != null){
            Realm defaultRealm = Realm.getDefaultInstance();
            try {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    mItem.setDate(mCalendar.getTime());
                    mItem.setUpdatedAt(new Date());

                    if(mItem.getVisit() != null){
                        Visit visit = mItem.getVisit();
                        visit.setUploaded(false);
                        realm.copyToRealmOrUpdate(visit);
                    }

                    realm.copyToRealmOrUpdate(mItem);
                }
            });
            } finally {
                defaultRealm.close();
            }
        }

        // The callback receives the same Calendar instance the fragment keeps, not a copy.
        if(updateView!=null) {
            updateView.updateDateText(mCalendar);
        }
    }

    public interface UpdateDateTextView {
        void updateDateText (Calendar c);
    }
}
