/*
 * Exercises the internal pictures list in its two modes, project photos (site uuid only) and
 * observation photos (site uuid plus checklist item uuid), together with the screens it opens.
 * These are camera and gallery intake, the pager viewer, the comment dialog, the sketch editor and
 * the full-size view. setUp seeds an account pointed at the stub server, opens the Realm the tests
 * seed and query through, grants runtime permissions and resets storage state that carries over
 * between tests. Photos are single-colour JPEGs written by writeJpeg, so tests can check pixels,
 * sizes and file existence after each flow.
 */
package com.ralmetor.archisnapper5.views.activities;

import static com.ralmetor.archisnapper5.views.activities.MiscScreens.click;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.clickInDialog;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.confirm;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.context;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.idle;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.row;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.start;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity;

import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * The pictures of a project or an observation (opened from the project screen and the report editor),
 * the photo intake through the camera and the gallery, the viewer, comments and the sketch screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesScreensTest {

    /**
     * The stub server; its url is handed to seedAccount, and it serves the file the download test
     * fetches.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Opened in setUp on the test thread. The finders below query through it, and tests read
     * managed objects from it again after UI actions to see what the app wrote.
     */
    private Realm realm;

    @Before
    public void setUp() {
        MiscScreens.seedAccount(local.server.url());
        realm = Realm.getDefaultInstance();
        // Storage, camera and location permissions are granted up front, so no flow stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One shared storage, as on a device: the public DCIM folder lies inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // FileProvider keeps its roots in a static map, which would still hold an earlier test's dirs.
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails setUp outright instead of letting the test run with stale
            // provider roots.
            throw new AssertionError(e);
        }
    }

    private static Intent sitePictures() {
        // With only the site extra, the list shows the project's own photos.
        return new Intent(context(), InternalPicturesListActivity.class).putExtra("site_uuid", "site-101");
    }

    private static Intent itemPictures() {
        // Adding the item uuid switches the same screen to that observation's photos; "ci-crack"
        // is the item every observation test seeds into and counts.
        return sitePictures().putExtra("checklist_item_uuid", "ci-crack");
    }

    private Site riverside() {
        // Runs a fresh query on each call, so callers see the current state; it gives null if no
        // such site exists.
        return realm.where(Site.class).equalTo("uuid", "site-101").findFirst();
    }

    private ChecklistItem crack() {
        return realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst();
    }

    private static void writeJpeg(OutputStream out, int color) throws IOException {
        // A 320x240 image in one colour. The sketch test relies on this width, on the centre pixel
        // (160,120) and on the near-top pixel (160,10).
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // The helper closes the stream itself, so callers can pass a new FileOutputStream inline.
        out.close();
    }

    private static File picturesDir() {
        // getDir creates the app-private "pictures" folder if it does not exist. Seeded pictures
        // store only a file name, and the tests expect getFile to resolve to the file written
        // here.
        return new ContextWrapper(context()).getDir("pictures", Context.MODE_PRIVATE);
    }

    /** An observation photo already on the phone, with its file and thumbnail. */
    private ChecklistPicture seedItemPicture() throws IOException {
        // The full image and the thumbnail are separate files, both white, so a sketch can rewrite
        // each one on its own.
        writeJpeg(new FileOutputStream(new File(picturesDir(), "crack.jpg")), Color.WHITE);
        writeJpeg(new FileOutputStream(new File(picturesDir(), "crack_thumb.jpg")), Color.WHITE);
        realm.executeTransaction(r -> {
            ChecklistPicture picture = new ChecklistPicture();
            picture.setUuid("cip-crack");
            picture.setImagePath("crack.jpg");
            picture.setThumbPath("crack_thumb.jpg");
            picture.setCreatedAt(new Date());
            // Marked uploaded, so later assertions that it is not uploaded show that the app
            // flagged a change.
            picture.setUploaded(true);
            picture.setChecklistItem(crack());
            // Links both ways: the picture points at the item, and the item's list is replaced by
            // a one-element list holding the managed copy.
            crack().setChecklistPictures(new RealmList<>(r.copyToRealmOrUpdate(picture)));
        });
        // The object built inside the transaction stays unmanaged, so the managed copy is looked
        // up again by uuid and returned as a live object.
        return realm.where(ChecklistPicture.class).equalTo("uuid", "cip-crack").findFirst();
    }

    @Test
    public void addAProjectPhotoFromTheGallery() throws IOException {
        // The picked image lies in the cache folder, outside the pictures folder, so the final
        // existence check shows the app stored a file of its own.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked), Color.BLUE);

        InternalPicturesListActivity pictures = MiscScreens.fromProjectScreen("site-101",
                R.id.button_internal_pictures_project, InternalPicturesListActivity.class);
        click(pictures, R.id.toolbar_button);
        clickInDialog(R.id.button_choose_from_library_dialog_new_photo);
        Intent chooser = shadowOf(pictures).getNextStartedActivity();
        // The gallery request is wrapped in a chooser; the actual ACTION_GET_CONTENT intent sits
        // in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked file's Uri comes back as the result data, the way a gallery app returns a
        // selection.
        shadowOf(pictures).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        androidx.recyclerview.widget.RecyclerView list = pictures.findViewById(R.id.recycler_internal_pictures);
        // The test waits until the adapter lists one picture before reading Realm, instead of
        // checking at once.
        LocalServer.await(() -> list.getAdapter().getItemCount() == 1);
        SitePicture stored = riverside().getSitePictures().first();
        // A newly taken-in photo is flagged as not uploaded.
        assertFalse(stored.isUploaded());
        assertTrue(stored.getFile().exists());
    }

    @Test
    public void takeObservationPhotosWithTheCameraAndTheLocationInTheirExif() throws IOException {
        // Fakes the device location. The same coordinates are read back from the saved JPEG's EXIF
        // at the end, within 0.001 degrees.
        ReportsTestSupport.locateAt(52.37, 4.89);

        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, itemPictures());
        click(pictures, R.id.toolbar_button);
        clickInDialog(R.id.button_take_multiple_photo_dialog_new_photo);

        Intent camera = shadowOf(pictures).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its photo into the file the app shared with it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider authority; the cache reset in setUp
        // keeps the provider's roots current for this test.
        assertEquals(context().getString(R.string.file_provider_authority), output.getAuthority());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // Plays the part of the camera by writing a green JPEG under this name in the public DCIM
        // folder, which the test expects the app to read back after the result.
        writeJpeg(new FileOutputStream(new File(dcim, "xSnapperTempPhoto.jpg")), Color.GREEN);
        // RESULT_OK with no data, because the photo lives in the shared file rather than in the
        // result intent.
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
        // idle runs the posted work that handles the result and reopens the camera.
        idle();

        // Several shots in a row: the camera opens again until the user backs out of it.
        Intent again = shadowOf(pictures).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.getAction());
        // Cancelling is the back-out that ends the camera loop without adding a picture.
        shadowOf(pictures).receiveResult(again, Activity.RESULT_CANCELED, null);
        idle();

        // One photo: the accepted shot counts, and the cancelled one adds nothing.
        assertEquals(1, crack().getChecklistPictures().size());
        ChecklistPicture stored = crack().getChecklistPictures().first();
        assertFalse(stored.isUploaded());
        // getLatLong returns null when the file has no GPS tags, hence the null check before
        // reading latLong[0] (latitude) and latLong[1] (longitude).
        double[] latLong = new ExifInterface(stored.getFile().getAbsolutePath()).getLatLong();
        assertNotNull(latLong);
        assertEquals(52.37, latLong[0], 0.001);
        assertEquals(4.89, latLong[1], 0.001);
    }

    @Test
    public void viewTheProjectPhotos() throws IOException {
        writeJpeg(new FileOutputStream(new File(picturesDir(), "front.jpg")), Color.GRAY);
        realm.executeTransaction(r -> {
            SitePicture picture = new SitePicture();
            picture.setUuid("sp-front");
            picture.setImagePath("front.jpg");
            // Image and thumbnail share one file, and no upload flag is set here.
            picture.setThumbPath("front.jpg");
            picture.setCreatedAt(new Date());
            picture.setSite(riverside());
            riverside().getSitePictures().add(r.copyToRealmOrUpdate(picture));
        });
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, sitePictures());
        // In the project list a row tap opens the viewer, while in the observation list a row tap
        // opens the comment dialog instead.
        click(row(pictures.findViewById(R.id.recycler_internal_pictures), 0));

        PictureViewerActivity viewer = startNext(pictures, PictureViewerActivity.class);
        ViewPager pager = viewer.findViewById(R.id.view_pager_image);
        // The pager has one page per picture, so one seeded picture gives one page.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void downloadAllProjectPhotos() {
        realm.executeTransaction(r -> {
            SitePicture picture = new SitePicture();
            picture.setUuid("sp-front");
            // The picture has a server URL but no image path, so it exists only on the server; the
            // wait below watches for that path to appear.
            picture.setUrl(local.server.url() + "files/site-101.jpg");
            picture.setCreatedAt(new Date());
            picture.setUploaded(true);
            picture.setSite(riverside());
            riverside().getSitePictures().add(r.copyToRealmOrUpdate(picture));
        });
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, sitePictures());
        // The second toolbar button asks to download all photos, and confirm accepts the question
        // it raises.
        click(pictures, R.id.toolbar_button_second);
        confirm();

        // A non-null image path is the signal that the download finished and was stored.
        LocalServer.await(() -> riverside().getSitePictures().first().getImagePath() != null);
        assertTrue(riverside().getSitePictures().first().getFile().exists());
    }

    @Test
    public void commentThenDeleteAnObservationPhoto() throws IOException {
        ChecklistPicture picture = seedItemPicture();
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, itemPictures());
        click(row(pictures.findViewById(R.id.recycler_internal_pictures), 0));

        // The dialog fragment is found by its tag. requireView throws if the fragment has no view,
        // which fails the test.
        DialogFragment comment = (DialogFragment) pictures.getSupportFragmentManager().findFragmentByTag("PhotoCommentDialogFragment");
        View dialog = comment.requireView();
        ((android.widget.EditText) dialog.findViewById(R.id.edit_text_comment)).setText("Wider than last week");
        click(dialog.findViewById(R.id.button_save));
        // picture is a managed object, so reading it again after the save shows the new comment.
        assertEquals("Wider than last week", picture.getComment());
        assertFalse(picture.isUploaded());
        // Editing a photo also clears the uploaded flag of its observation, not only that of the
        // picture.
        assertFalse(crack().isUploaded());

        // The File is taken before the delete, because a deleted Realm object can no longer be
        // read.
        File file = picture.getFile();
        click(row(pictures.findViewById(R.id.recycler_internal_pictures), 0).findViewById(R.id.button_delete_pictures));
        confirm();
        // The row's delete button removes both the Realm record and the image file.
        assertNull(realm.where(ChecklistPicture.class).equalTo("uuid", "cip-crack").findFirst());
        assertFalse(file.exists());
    }

    /**
     * Sends a down, a move to the midpoint, a move to the end and an up, 20 ms apart and sharing
     * one down time, so gesture-tracking views see a real stroke. idle then lets the redraw run.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static int brightness(int color) {
        // The mean of the three channels, from 0 for black to 255 for white; for example, pure red
        // gives 255/3 = 85.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    @Test
    public void sketchOnAPhotoOverwritesItsJpeg() throws IOException {
        ChecklistPicture picture = seedItemPicture();
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, itemPictures());
        click(row(pictures.findViewById(R.id.recycler_internal_pictures), 0).findViewById(R.id.button_sketch_picture));
        PictureActivity sketch = startNext(pictures, PictureActivity.class);

        View canvas = sketch.findViewById(R.id.activity_picture_image);
        // The drags are sized from the canvas, so it must already be laid out with a non-zero
        // width.
        assertTrue(canvas.getWidth() > 0);
        // The thickness tool opens a dialog with a seek bar, and progress 30 is set directly on
        // it.
        click(sketch, R.id.thick);
        ((android.widget.SeekBar) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.seekbar_dialog_seekbar)).setProgress(30);
        // The colour picker (AmbilWarna) keeps the colour when confirmed; the text tool asks for its text.
        click(sketch, R.id.color);
        click(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The text dialog is given "Crack" and then dismissed without pressing another button.
        click(sketch, R.id.text);
        ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_dialog_edittext)).setText("Crack");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        click(sketch, R.id.rectangle);
        float w = canvas.getWidth(), h = canvas.getHeight();
        // Draws a rectangle from 20%,30% to 80%,70% of the canvas.
        drag(canvas, w * 0.2f, h * 0.3f, w * 0.8f, h * 0.7f);
        click(sketch, R.id.draw_line);
        // Draws a horizontal line across the middle, from 10% to 90% of the width.
        drag(canvas, w * 0.1f, h * 0.5f, w * 0.9f, h * 0.5f);
        click(sketch, R.id.undo);
        // Undo then redo: the last stroke is removed and restored, so the line is drawn again.
        click(sketch, R.id.redo);
        click(sketch, R.id.toolbar_button);
        // The save button finishes the sketch screen, and idle lets the write complete before the
        // file is decoded.
        assertTrue(sketch.isFinishing());
        idle();

        // The JPEG was white; the line across its middle is now drawn into it.
        Bitmap saved = BitmapFactory.decodeFile(picture.getFile().getAbsolutePath());
        // The sketch keeps the source size, and the seeded JPEG is 320 wide.
        assertEquals(320, saved.getWidth());
        assertTrue(brightness(saved.getPixel(160, 120)) < 200);
        // (160,120) is the image centre, under the strokes. (160,10) is near the top edge, above
        // both strokes, and stays near white.
        assertTrue(brightness(saved.getPixel(160, 10)) > 240);
        // The thumbnail is rewritten as well, at 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeFile(picture.getThumbnailFile().getAbsolutePath()).getWidth());
        // The list's picture manager hears that the photo changed: it goes up at the next sync.
        assertFalse(picture.isUploaded());
    }

    @Test
    public void drawASketchAsANewObservationPhoto() {
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, itemPictures());
        click(pictures, R.id.toolbar_button);
        clickInDialog(R.id.button_add_a_sketch_dialog_new_photo);
        PictureActivity sketch = startNext(pictures, PictureActivity.class);
        View canvas = sketch.findViewById(R.id.activity_picture_image);
        // One diagonal stroke from 20% to 80% of both sides, so the sketch is not blank.
        drag(canvas, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.2f, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.8f);
        click(sketch, R.id.toolbar_button);
        idle();

        // The blank-canvas sketch comes back as JPEG bytes and is stored as a new photo of the observation.
        assertEquals(1, crack().getChecklistPictures().size());
        // The new picture's file exists on disk, not only its Realm record.
        assertTrue(crack().getChecklistPictures().first().getFile().exists());
    }

    @Test
    public void openAnObservationPhotoFullSize() throws IOException {
        seedItemPicture();
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, itemPictures());
        // Tapping the image itself, rather than the row, opens the full-size screen.
        click(row(pictures.findViewById(R.id.recycler_internal_pictures), 0).findViewById(R.id.image_pictures));
        ShowBigPictureKActivity big = startNext(pictures, ShowBigPictureKActivity.class);
        // The full-size screen is keyed by the picture's uuid extra.
        assertEquals("cip-crack", big.getIntent().getStringExtra("checklist_picture_uuid"));
        assertNotNull(big.findViewById(R.id.view_big_pictures_photo));
    }

    @Test
    public void anObservationPhotoThatIsGoneShowsCannotOpen() {
        // No picture has the uuid "missing", so the screen should show its error dialog as soon as
        // it starts.
        start(ShowBigPictureKActivity.class,
                new Intent(context(), ShowBigPictureKActivity.class).putExtra("checklist_picture_uuid", "missing"));
        android.widget.TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        // The dialog title is compared against the localized string rather than a literal.
        assertEquals(context().getString(R.string.cant_open_image), title.getText().toString());
    }
}
