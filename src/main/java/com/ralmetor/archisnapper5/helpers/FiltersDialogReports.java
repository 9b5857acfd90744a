/*
 * Builds and shows the report filter dialog. It holds status and not-OK sub-status buttons, a name
 * field, and read-only assignee and section fields that show how many items are selected in lists
 * held by CommonListActivity. It also holds a compact-view switch whose value is kept in shared
 * preferences. Status and name changes go to listeners supplied by the caller, while taps on the
 * read-only fields, the switch and the confirmed clear are reported through FilterDialogListener.
 * The five-argument builder stores its widgets in static fields that the restore and both
 * setSelectedValue overloads use, so those calls must come after a build and always act on the
 * latest dialog.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.views.activities.CommonListActivity;
import com.ralmetor.archisnapper5.views.activities.CustomPDFActivity;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import info.hoang8f.android.segmented.SegmentedGroup;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FiltersDialogReports {

    /**
     * Shared id that the clear action resets to -1, its starting value; no method in this class
     * reads it.
     */
    public static int segmentCheckedId = -1;

    /**
     * Handles to the last dialog's widgets; they are null until the first build.
     */
    private static RadioButton observationsFiltersUnchecked, observationsFiltersNotOk, observationsFiltersOk, observationsFiltersAll,
            observationsFiltersNokAll, observationsFiltersNokToDo, observationsFiltersNokDone;
    private static EditText observationsFiltersNameParent, observationsFiltersContactParent, observationsFiltersSectionParent;

    /**
     * Only status and name are restored from the saved filters; the build has already filled the
     * assignee and section fields from the sizes of the shared lists. Restored values fire the
     * listeners the build attached. A malformed preference string is only logged, leaving status
     * All and an empty name.
     */
    public static void showObservationsFiltersDialog(Activity c, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                                     final TextWatcher onNameChangedListener, final FilterDialogListener listener) {
        showObservationsFiltersDialogWithoutSave(c, onStatusChangeListener, onNameChangedListener, listener);
        try {
            JSONObject filters = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
            // Example: a stored status of "undefined" checks the unchecked-status button, while a
            // missing key or an unknown value checks All.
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

            if (filters.has("name")) {
                String filterName = filters.getString("name");
                observationsFiltersNameParent.setText(filterName);
            } else {
                observationsFiltersNameParent.setText("");
            }

        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * status and statusNok must not be null, because a switch on a null String throws
     * NullPointerException; unknown values pick the All buttons. The two counts are shown the same
     * way as in the two-argument overload.
     */
    public static void setSelectedValue(String status, String statusNok, String name,
                                        int selectedContactCount, int selectedSectionCount) {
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

        // Example: a count of 3 shows the localized label, a space and 3. Zero or a negative count
        // empties the field, so its hint shows again.
        if (selectedContactCount > 0) {
            String str = observationsFiltersSectionParent.getContext().getString(R.string.filter_select_assignee_selected);
            observationsFiltersContactParent.setText(str + " " + selectedContactCount);
        } else {
            observationsFiltersContactParent.setText("");
        }

        if (selectedSectionCount > 0) {
            String str = observationsFiltersSectionParent.getContext().getString(R.string.filter_select_section_selected);
            observationsFiltersSectionParent.setText(str + " " + selectedSectionCount);
        } else {
            observationsFiltersSectionParent.setText("");
        }

    }

    /**
     * Passes null as the not-OK listener, which also hides the compact switch only when the
     * activity is the PDF screen, and discards the returned Dialog.
     */
    public static void showObservationsFiltersDialogWithoutSave(Activity c, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                                                final TextWatcher onNameChangedListener, final FilterDialogListener listener) {
        showObservationsFiltersDialogWithoutSave(c, onStatusChangeListener, null, onNameChangedListener, listener);
    }

    /**
     * Each call creates a new dialog and replaces the static handles. listener must be non-null by
     * the time the user taps a read-only field, the switch or the clear confirmation, because
     * those handlers call it directly.
     */
    public static Dialog showObservationsFiltersDialogWithoutSave(Activity activity, CompoundButton.OnCheckedChangeListener onStatusChangeListener,
                                                                  CompoundButton.OnCheckedChangeListener onStatusNokChangeListener, final TextWatcher onNameChangedListener,
                                                                  FilterDialogListener listener) {


        final Dialog dialog = new Dialog(activity);

        // The default window background is swapped for a transparent one only when the dialog has
        // a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        dialog.setContentView(R.layout.dialog_observations_filters_v2);
        final RadioButton observationsFiltersUnchecked = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_checked);
        final RadioButton observationsFiltersNotOk = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_ok);
        final RadioButton observationsFiltersOk = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_ok);
        final RadioButton observationsFiltersAll = dialog.findViewById(R.id.button_dialog_observations_filters_edit_status_not_selected);
        // The defaults are checked before any listener is attached, so they do not reach the
        // callbacks.
        observationsFiltersAll.setChecked(true);

        LinearLayout nokLayout = dialog.findViewById(R.id.nok_layout);
        SegmentedGroup sgNokFilter = dialog.findViewById(R.id.sgNokFilter);
        RadioButton rbNokAll = dialog.findViewById(R.id.rbNokAll);
        RadioButton rbNoktoDO = dialog.findViewById(R.id.rbNokTodo);
        RadioButton rbNokDone = dialog.findViewById(R.id.rbNokDone);
        rbNokAll.setChecked(true);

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
        observationsFiltersContactParent.setHint(activity.getString(R.string.filter_select_assignee));
        // The assignee and section fields take no typing. With focus disabled, a tap goes to the
        // click listener, which hands the selection to the host. The field then only shows the
        // count written by setSelectedValue.
        observationsFiltersContactParent.setFocusable(false);
        observationsFiltersContactParent.setOnClickListener(view -> {
            listener.onClickAssignee();
        });
        final EditText observationsFiltersSectionParent = dialog.findViewById(R.id.dialog_observations_filters_edit_section);
        observationsFiltersSectionParent.setFocusable(false);
        observationsFiltersSectionParent.setHint(activity.getString(R.string.filter_select_section));
        observationsFiltersSectionParent.setOnClickListener(view -> {
            listener.onClickSection();
        });

        LinearLayout filterCompactLayout = dialog.findViewById(R.id.filter_compact_layout);
        View separatorView = dialog.findViewById(R.id.button_separator);

        EditText compactFilterView = dialog.findViewById(R.id.dialog_filter_compact_edit_section);
        compactFilterView.setFocusable(false);

        SwitchCompat switchCompat = dialog.findViewById(R.id.switch_filter);
        boolean checked = ManagerSharedPreferences.isCompactFilter();
        // The listener is cleared before the saved value is applied, so restoring it neither
        // writes it back to preferences nor calls onChangeCompactView. Only later toggles by the
        // user reach the real listener.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            // The new value is saved before the host is notified, so onChangeCompactView can
            // already read it from ManagerSharedPreferences.
            ManagerSharedPreferences.setCompactFilter(b);
            listener.onChangeCompactView();

        });
        // The handles are published after wiring and before the count refresh below, which writes
        // through them.
        FiltersDialogReports.observationsFiltersUnchecked = observationsFiltersUnchecked;
        FiltersDialogReports.observationsFiltersNotOk = observationsFiltersNotOk;
        FiltersDialogReports.observationsFiltersOk = observationsFiltersOk;
        FiltersDialogReports.observationsFiltersAll = observationsFiltersAll;
        FiltersDialogReports.observationsFiltersNokAll = rbNokAll;
        FiltersDialogReports.observationsFiltersNokToDo = rbNoktoDO;
        FiltersDialogReports.observationsFiltersNokDone = rbNokDone;
        FiltersDialogReports.observationsFiltersNameParent = observationsFiltersNameParent;
        FiltersDialogReports.observationsFiltersSectionParent = observationsFiltersSectionParent;
        FiltersDialogReports.observationsFiltersContactParent = observationsFiltersContactParent;

        // The status was just reset to All, so the not-OK panel starts hidden.
        if (observationsFiltersNotOk.isChecked()) {
            nokLayout.setVisibility(View.VISIBLE);
        } else {
            nokLayout.setVisibility(View.GONE);
        }

        // The compact filter switch is hidden when a nok listener is given or on the PDF screen
        if (onStatusNokChangeListener != null || activity instanceof CustomPDFActivity) {
            filterCompactLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        ButtonBlueImage cancelDialog = (ButtonBlueImage) (dialog.findViewById(R.id.button_cancel_dialog));
        cancelDialog.setOnClickListener(view -> dialog.dismiss());

        ButtonBlueImage clearFilterButton = dialog.findViewById(R.id.button_clear_filter);

        // Each tap builds a fresh confirmation dialog.
        clearFilterButton.setOnClickListener(view -> {
            new DialogCustom()
                    .title(activity.getString(R.string.clear_filter_warning))
                    .firstButtonText(activity.getString(R.string.dialog_sync_positive_button))
                    .secondButtonText("No")
                    .firstButtonCallback(() -> {
                        // The callback is a Kotlin function that must return Unit, hence the
                        // return of Unit.INSTANCE below. Confirming resets this dialog's own
                        // widgets and empties both shared lists, and only then calls onClear, so
                        // the host sees the cleared state.
                        FiltersDialogReports.segmentCheckedId = -1;
                        observationsFiltersAll.setChecked(true);
                        observationsFiltersNameParent.setText("");
                        observationsFiltersContactParent.setText("");
                        observationsFiltersSectionParent.setText("");
                        CommonListActivity.filterAssigneeList.clear();
                        CommonListActivity.filterSectionList.clear();
                        listener.onClear();
                        return Unit.INSTANCE;
                    })
                    .twoButtons()
                    .isCancelable(true)
                    .build(activity)
                    .show();
        });
        // This call must follow the static assignments. When the dialog is reopened, it shows the
        // counts that earlier selections left in the shared lists.
        setSelectedValue(CommonListActivity.filterAssigneeList.size(), CommonListActivity.filterSectionList.size());
        dialog.show();
        return dialog;
    }

    /**
     * Refreshes only the assignee and section fields, so it can be called while the dialog is open
     * without touching status or name. The same null-handle precondition applies.
     */
    public static void setSelectedValue(int selectedContactCount, int selectedSectionCount) {
        if (selectedContactCount > 0) {
            String str = observationsFiltersSectionParent.getContext().getString(R.string.filter_select_assignee_selected);
            observationsFiltersContactParent.setText(str + " " + selectedContactCount);
        } else {
            observationsFiltersContactParent.setText("");
        }

        if (selectedSectionCount > 0) {
            String str = observationsFiltersSectionParent.getContext().getString(R.string.filter_select_section_selected);
            observationsFiltersSectionParent.setText(str + " " + selectedSectionCount);
        } else {
            observationsFiltersSectionParent.setText("");
        }

    }


    /**
     * Host callbacks: onClear runs after the clear is confirmed and the lists are emptied.
     * onClickAssignee and onClickSection run when the read-only fields are tapped.
     * onChangeCompactView runs after the new switch value is saved.
     */
    public interface FilterDialogListener {
        void onClear();
        void onClickAssignee();
        void onClickSection();
        void onChangeCompactView();
    }

}
