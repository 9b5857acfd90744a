/*
 * Builds and shows the observation filter dialog, where the user picks a status, a not-OK
 * sub-status and name, contact and section text, and every change goes to listeners supplied by
 * the caller. The six-argument builder inflates the layout, attaches the listeners, sets the
 * defaults and then stores the widgets in static fields. The other methods act on those fields, so
 * they reach only the most recently built dialog and must run after one has been built.
 * showObservationsFiltersDialog builds the dialog and then restores the saved filters from shared
 * preferences, while setSelectedValue applies values the caller already holds.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FiltersDialog {

    /**
     * Shared id that the clear action resets to -1, its starting value; no method in this class
     * reads it.
     */
    public static int segmentCheckedId = -1;

    /**
     * Handles to the widgets of the last dialog built. They stay null until the first build, so
     * calling setSelectedValue before then throws NullPointerException.
     */
    private static RadioButton observationsFiltersUnchecked, observationsFiltersNotOk, observationsFiltersOk, observationsFiltersAll,
                          observationsFiltersNokAll, observationsFiltersNokToDo, observationsFiltersNokDone;
    private static EditText observationsFiltersNameParent, observationsFiltersContactParent, observationsFiltersSectionParent;

    /**
     * The restore runs after the build has attached the listeners. Each restored value that
     * differs from the default therefore fires those listeners, and the caller sees the saved
     * filters as ordinary changes. A malformed preference string is only logged, and the build
     * defaults stay: status All and empty text fields.
     */
    public static void showObservationsFiltersDialog(Context c, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                              final TextWatcher onNameChangedListener, final TextWatcher onContactChangedListener,
                                              final TextWatcher onSectionChangedListener) {
        showObservationsFiltersDialogWithoutSave(c, onStatusChangeListener, onNameChangedListener, onContactChangedListener, onSectionChangedListener);
        try {
            JSONObject filters = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
            // Example: {"status":"not_ok","name":"A1"} checks Not OK and puts A1 in the name
            // field. A missing status key, or any value other than ok, not_ok or undefined, falls
            // back to All.
            if (filters.has("status")) {
                switch (filters.getString("status")) {
                    case "ok":
                        observationsFiltersOk.setChecked(true);
                        break;
                    case "not_ok":
                        observationsFiltersNotOk.setChecked(true);
                        break;
                    case "undefined":
                        observationsFiltersUnchecked.setChecked(true);
                        break;
                    default:
                        observationsFiltersAll.setChecked(true);
                        break;
                }
            } else {
                observationsFiltersAll.setChecked(true);
            }

            // has() guards each read because getString throws JSONException for a missing key. An
            // absent key leaves its field empty.
            if (filters.has("name")) {
                String filterName = filters.getString("name");
                observationsFiltersNameParent.setText(filterName);
            } else {
                observationsFiltersNameParent.setText("");
            }

            if (filters.has("contact")) {
                String filterContact = filters.getString("contact");
                observationsFiltersContactParent.setText(filterContact);
            } else {
                observationsFiltersContactParent.setText("");
            }

            if (filters.has("section")) {
                String filterSection = filters.getString("section");
                observationsFiltersSectionParent.setText(filterSection);
            } else {
                observationsFiltersSectionParent.setText("");
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Unlike the restore from preferences, this also sets the not-OK sub-status. status and
     * statusNok must not be null, because a switch on a null String throws NullPointerException.
     * Null text arguments empty their fields.
     */
    public static void setSelectedValue(String status, String statusNok, String name,
                                        String contact, String section) {
        // not_ok_not_done picks To do and not_ok_done picks Done; anything else, including an
        // empty string, picks the not-OK All button.
        switch (statusNok){
            case "not_ok_not_done":
                observationsFiltersNokToDo.setChecked(true);
                break;
            case "not_ok_done":
                observationsFiltersNokDone.setChecked(true);
                break;
            default:
                observationsFiltersNokAll.setChecked(true);
                break;
        }



        // Example: status "undefined" checks the unchecked-status button, and "" or any unknown
        // value checks All.
        switch (status) {
            case "ok":
                observationsFiltersOk.setChecked(true);
                break;
            case "not_ok":
                observationsFiltersNotOk.setChecked(true);
                break;
            case "undefined":
                observationsFiltersUnchecked.setChecked(true);
                break;
            default:
                observationsFiltersAll.setChecked(true);
                break;
        }

        if (name != null) {
            observationsFiltersNameParent.setText(name);
        } else {
            observationsFiltersNameParent.setText("");
        }

        if (contact != null) {
            observationsFiltersContactParent.setText(contact);
        } else {
            observationsFiltersContactParent.setText("");
        }

        if (section != null) {
            observationsFiltersSectionParent.setText(section);
        } else {
            observationsFiltersSectionParent.setText("");
        }

    }

    /**
     * Passes null as the not-OK listener, so the sub-status buttons get no listener, and discards
     * the returned Dialog.
     */
    public static void showObservationsFiltersDialogWithoutSave(Context c, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                              final TextWatcher onNameChangedListener, final TextWatcher onContactChangedListener,
                                              final TextWatcher onSectionChangedListener) {
        showObservationsFiltersDialogWithoutSave(c, onStatusChangeListener, null, onNameChangedListener, onContactChangedListener, onSectionChangedListener);
    }

    /**
     * Each call creates a new Dialog and replaces the static widget handles, so earlier dialogs
     * can no longer be reached through setSelectedValue. The shown dialog is returned so the
     * caller can keep or dismiss it.
     */
    public static Dialog showObservationsFiltersDialogWithoutSave(Context c, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                                            CompoundButton.OnCheckedChangeListener onStatusNokChangeListener, final TextWatcher onNameChangedListener,
                                                            final TextWatcher onContactChangedListener, final TextWatcher onSectionChangedListener) {
        final Dialog dialog = new Dialog(c);
        dialog.setContentView(R.layout.dialog_observations_filters);
        final RadioButton observationsFiltersUnchecked = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_checked);
        final RadioButton observationsFiltersNotOk = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_ok);
        final RadioButton observationsFiltersOk = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_ok);
        final RadioButton observationsFiltersAll = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_selected);
        // All and the not-OK All button are checked before any listener is attached, so these
        // defaults never reach the callbacks.
        observationsFiltersAll.setChecked(true);

        LinearLayout nokLayout = dialog.findViewById(R.id.nok_layout);
        SegmentedGroup sgNokFilter = dialog.findViewById(R.id.sgNokFilter);
        RadioButton rbNokAll = dialog.findViewById(R.id.rbNokAll);
        RadioButton rbNoktoDO = dialog.findViewById(R.id.rbNokTodo);
        RadioButton rbNokDone = dialog.findViewById(R.id.rbNokDone);
        rbNokAll.setChecked(true);

        // One listener serves all four status buttons; it receives the CompoundButton that
        // changed, which is how it can tell them apart.
        observationsFiltersAll.setOnCheckedChangeListener(onStatusChangeListener);
        observationsFiltersUnchecked.setOnCheckedChangeListener(onStatusChangeListener);
        observationsFiltersNotOk.setOnCheckedChangeListener(onStatusChangeListener);
        observationsFiltersOk.setOnCheckedChangeListener(onStatusChangeListener);

        rbNokAll.setOnCheckedChangeListener(onStatusNokChangeListener);
        rbNoktoDO.setOnCheckedChangeListener(onStatusNokChangeListener);
        rbNokDone.setOnCheckedChangeListener(onStatusNokChangeListener);

        final EditText observationsFiltersNameParent = dialog.findViewById(R.id.dialog_observations_filters_edit_name);
        observationsFiltersNameParent.addTextChangedListener(onNameChangedListener);
        final EditText observationsFiltersContactParent = dialog.findViewById(R.id.dialog_observations_filters_edit_contact);
        observationsFiltersContactParent.addTextChangedListener(onContactChangedListener);
        final EditText observationsFiltersSectionParent = dialog.findViewById(R.id.dialog_observations_filters_edit_section);
        observationsFiltersSectionParent.addTextChangedListener(onSectionChangedListener);

        // The widgets are published only after they are wired, so the static methods always see a
        // fully set-up dialog.
        FiltersDialog.observationsFiltersUnchecked = observationsFiltersUnchecked;
        FiltersDialog.observationsFiltersNotOk = observationsFiltersNotOk;
        FiltersDialog.observationsFiltersOk = observationsFiltersOk;
        FiltersDialog.observationsFiltersAll = observationsFiltersAll;
        FiltersDialog.observationsFiltersNokAll = rbNokAll;
        FiltersDialog.observationsFiltersNokToDo = rbNoktoDO;
        FiltersDialog.observationsFiltersNokDone = rbNokDone;
        FiltersDialog.observationsFiltersNameParent = observationsFiltersNameParent;
        FiltersDialog.observationsFiltersSectionParent = observationsFiltersSectionParent;
        FiltersDialog.observationsFiltersContactParent = observationsFiltersContactParent;

        // The status was just reset to All, so this check hides the not-OK panel when the dialog
        // opens.
        if (observationsFiltersNotOk.isChecked()) {
            nokLayout.setVisibility(View.VISIBLE);
        } else {
            nokLayout.setVisibility(View.GONE);
        }

        Button cancelDialog = (Button) (dialog.findViewById(R.id.button_cancel_dialog));
        cancelDialog.setOnClickListener(view -> dialog.dismiss());

        Button clearFilterButton = dialog.findViewById(R.id.button_clear_filter);

        // The confirmation dialog is built once for each filter dialog and is shown again on every
        // tap of the clear button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setMessage(R.string.clear_filter_warning);
        alertDialogBuilder
                .setPositiveButton("Yes",
                        (dialog1, id) -> {
                            FiltersDialog.segmentCheckedId = -1;
                            observationsFiltersAll.setChecked(true);
                            observationsFiltersNameParent.setText("");
                            observationsFiltersContactParent.setText("");
                            observationsFiltersSectionParent.setText("");
                        });

        alertDialogBuilder.setNegativeButton("No", (dialog12, id) -> dialog12.dismiss());

        AlertDialog alert11 = alertDialogBuilder.create();
        clearFilterButton.setOnClickListener(view -> alert11.show());
        dialog.show();
        return dialog;
    }

}
