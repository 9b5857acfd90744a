/*
 * Drives one end-to-end flow against the LocalServer rule: sign in and sync, open the first
 * report, tap a category's add button to start the item editor, attach a gallery image, then save.
 * The gallery pick is played out by registering JPEG bytes for a content URI on the shadow content
 * resolver, then handing the pick intent back as a RESULT_OK result that carries that URI. The
 * saved item's uuid comes back in the item editor's result intent, and Realm is then queried for
 * its name, category and picture count.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import io.realm.Realm;

/** A new observation gets a photo from the gallery in the item editor before it is saved. */
@RunWith(RobolectricTestRunner.class)
public class RemarkEditPhotoTest {

    /**
     * JUnit rule field, so its setup and teardown run around each test method.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void newObservationWithAGalleryPhoto() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        // Granted after the sync and before either editor is built, so the photo steps run with
        // storage, camera and location permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);
        // The Finishing category's add button starts the item editor, whose intent is read from
        // the report editor's started activities to build RemarkEditActivity.
        ReportsTestSupport.rowWithText(rows, "Finishing").findViewById(R.id.button_add).performClick();
        Activity itemEditor = Robolectric.buildActivity(RemarkEditActivity.class, ReportsTestSupport.next(editor)).setup().get();
        ((EditText) itemEditor.findViewById(R.id.edit_text_remark_name)).setText("Scratched door");

        itemEditor.findViewById(R.id.button_remark_add_picture).performClick();
        // Add picture shows a dialog, and its library button starts the gallery pick whose intent
        // is read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_from_library_dialog_new_photo).performClick();
        Intent pick = ReportsTestSupport.next(itemEditor);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives real image bytes behind the
        // content URI, so reading the picked photo finds decodable data.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(itemEditor.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands the pick's result to the item editor as the gallery would, with the photo's URI as
        // the result data.
        shadowOf(itemEditor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        RecyclerView pictures = itemEditor.findViewById(R.id.recycler_remark_pictures);
        // The picture list fills after the result arrives, so the test waits until it shows
        // exactly one entry.
        LocalServer.await(() -> pictures.getAdapter().getItemCount() == 1);

        itemEditor.findViewById(R.id.toolbar_button).performClick();
        // The toolbar button saves, and the checklist_item_uuid extra of the result intent is the
        // key for the Realm lookup below.
        String uuid = shadowOf(itemEditor).getResultIntent().getStringExtra("checklist_item_uuid");
        try (Realm realm = Realm.getDefaultInstance()) {
            ChecklistItem item = realm.where(ChecklistItem.class).equalTo("uuid", uuid).findFirst();
            assertEquals("Scratched door", item.getName());
            assertEquals("Finishing", item.getCategoryName());
            // One picture means the gallery photo was stored with the saved item.
            assertEquals(1, item.getChecklistPictures().size());
        }
    }
}
