package com.ralmetor.archisnapper5.views.base;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The section picker of an observation row: a spinner that shows its choices in a dialog of its
 * own, which the row can close again with hideDialog() when it is rebound.
 */
public class CloneSearchableSpinner extends AppCompatSpinner {

    private AlertDialog dialog;

    public CloneSearchableSpinner(Context context) {
        super(context);
    }

    public CloneSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloneSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof ListAdapter) {
            dialog = new AlertDialog.Builder(getContext())
                    .setAdapter((ListAdapter) adapter, (d, which) -> setSelection(which))
                    .create();
            dialog.show();
            return true;
        }
        return super.performClick();
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
