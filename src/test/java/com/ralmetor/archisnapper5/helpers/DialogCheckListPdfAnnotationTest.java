/*
 * Opens DialogCheckListPdfAnnotation's action dialog once per button, clicks that button, and
 * records which listener method fired with which marker data. Each round builds a new dialog and
 * takes Robolectric's latest one, so each click lands on the dialog just opened. The expected list
 * pairs buttons with callbacks by position: edit with edit, duplicate with delete observation,
 * reset with relocate, delete with manage locations, and send with delete location.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.TextView;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.ralmetor.archisnapper5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A tap on a plan marker offers its actions, each handing the marker back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogCheckListPdfAnnotationTest {

    @Test
    public void eachButtonReportsItsActionForTheMarker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The marker sits on page 0 with text "3". Its name is set to the item uuid, which is what
        // every callback reports.
        FreeTextAnnotation marker = new FreeTextAnnotation(0, new RectF(10, 10, 40, 40), "3");
        marker.setName("item-uuid");
        List<String> calls = new ArrayList<>();
        DialogCheckListPdfAnnotation.OnDialogButtonClickListener listener = new DialogCheckListPdfAnnotation.OnDialogButtonClickListener() {
            // The expected "edit 1 item-uuid" shows that page is the 1 passed to initDialogMore,
            // and that note carries the marker's name, not the dialog title.
            @Override public void onClickEdit(int page, PointF point, String note) { calls.add("edit " + page + " " + note); }

            @Override public void onClickDeleteObservation(Annotation a) { calls.add("delete " + a.getName()); }

            @Override public void onClickRelocate(Annotation a) { calls.add("relocate " + a.getName()); }

            @Override public void onClickManageLocations(Annotation a) { calls.add("locations " + a.getName()); }

            @Override public void onClickDeleteLocation(Annotation a) { calls.add("delete location " + a.getName()); }
        };
        // This order must match the order of the expected call list below.
        int[] buttons = {R.id.button_edit, R.id.button_duplicate, R.id.button_reset, R.id.button_delete, R.id.button_send};
        for (int button : buttons) {
            new DialogCheckListPdfAnnotation().initDialogMore(activity, listener, "Crack in wall", marker, 1, new PointF(5, 6));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each dialog must show the title passed to initDialogMore.
            assertEquals("Crack in wall", ((TextView) dialog.findViewById(R.id.text_name)).getText().toString());
            dialog.findViewById(button).performClick();
        }

        assertEquals(java.util.Arrays.asList("edit 1 item-uuid", "delete item-uuid", "relocate item-uuid", "locations item-uuid",
                "delete location item-uuid"), calls);
    }
}
