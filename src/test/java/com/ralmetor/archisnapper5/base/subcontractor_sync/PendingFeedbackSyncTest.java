/*
 * Checks that chat feedback saved locally as not uploaded, one text and one photo, is sent by the
 * next SubcontractorSyncPresenter sync. The sync helper attaches a recording Screen as the
 * presenter's interaction, runs sync and waits until onMainChainComplete has set success. It fails
 * with the recorded error otherwise. The test syncs once to load data, saves two pending messages
 * with negative local ids through the presenter's data manager, and syncs again. It then reads
 * item 131's feedback list from the LocalServer's stored JSON.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.realm.Realm;

/** Chat messages that could not be sent when written (text and photo) go up with the next subcontractor sync. */
@RunWith(RobolectricTestRunner.class)
public class PendingFeedbackSyncTest {

    @Rule
    public LocalServer local = new LocalServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the end of a sync as the list screens receive it. */
    static final class Screen implements FeedbackLoopSyncPresenterInteraction {
        /**
         * Boxed so that null means no sync has finished yet; onMainChainComplete sets it to true
         * or false.
         */
        Boolean success;
        Throwable error;

        @Override public void onAlreadyInSyncProcess() { }
        @Override public void onMainChainComplete(boolean isAfterSuccessSync) { success = isAfterSuccessSync; }
        @Override public void onStartTimerSyncProcess() { }
        @Override public void onMainChainError(Throwable throwable) { error = throwable; }
        @Override public void updateSynkIcon(boolean isShow) { }
        @Override public void updateSyncStatusDescription(String text) { }
    }

    /**
     * Each call creates a fresh Screen and gives the presenter a new default Realm instance before
     * it syncs.
     */
    private void sync(SubcontractorSyncPresenter presenter) {
        Screen screen = new Screen();
        presenter.setBaseRealm(Realm.getDefaultInstance());
        presenter.setInteraction(screen);
        // Attaching the screen while no sync runs reports an idle state first.
        screen.success = null;
        presenter.sync(0, context);
        // Only onMainChainComplete ends the wait. A false result throws with whatever
        // onMainChainError recorded as the cause, which is null if that callback did not run.
        LocalServer.await(() -> screen.success != null);
        if (!screen.success) throw new AssertionError("sync failed", screen.error);
    }

    /**
     * Item 131 is looked up in the server's JSON on every call, so repeated calls see feedbacks
     * added since. A missing item fails the test instead of returning an empty node.
     */
    private JsonNode feedbacks() {
        for (JsonNode item : local.server.db().path("feedback_items")) {
            if (item.path("id").asLong() == 131) return item.path("checklist_item_feedbacks");
        }
        throw new AssertionError("item 131 not on the server");
    }

    @Test
    public void pendingTextAndPhotoMessagesGoUpWithTheNextSync() throws IOException {
        ManagerSharedPreferences.setServerMode("production");
        User.logIn("tok-inspector-7f3a", "inspector@example.com");
        SubcontractorSyncPresenter presenter = new SubcontractorSyncPresenter();
        // The first sync loads the subcontractor data before any pending message is saved against
        // item 131.
        sync(presenter);

        // The photo is an image file served by the server, written to app storage so its path can
        // go on the pending message and its length can be compared with the upload.
        File photo = new File(context.getFilesDir(), "chat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(local.server.file("fl-131.jpg"));
        }
        // The two pending messages have distinct negative ids, -1 and -2. One carries text only
        // and the other a file path only.
        presenter.getDataManager().saveNewMessage("fl-window", pending(-1L, "On it", null));
        presenter.getDataManager().saveNewMessage("fl-window", pending(-2L, null, photo.getPath()));
        sync(presenter);

        // Three feedbacks are expected: the item's existing one, id 141, plus the two uploads.
        LocalServer.await(() -> feedbacks().size() == 3);
        String text = null;
        byte[] image = null;
        for (JsonNode sent : feedbacks()) {
            if (sent.path("id").asLong() == 141) continue;
            if (sent.has("message")) text = sent.path("message").asText();
            // The photo feedback is found by its url field, and the bytes the server stored under
            // that url are read back.
            if (sent.has("url")) image = local.server.file(sent.path("url").asText());
        }
        assertEquals("On it", text);
        // Matching byte lengths are taken as the photo having arrived whole.
        assertEquals(photo.length(), image.length);
    }

    /**
     * setUploaded(false) marks the feedback as pending, which is what makes the next sync pick it
     * up.
     */
    private CollaboratorChecklistItemFeedback pending(long localId, String message, String filePath) {
        CollaboratorChecklistItemFeedback feedback = new CollaboratorChecklistItemFeedback();
        feedback.setId(localId);
        feedback.setChecklistItemId(131L);
        feedback.setMessage(message);
        feedback.setFilePath(filePath);
        feedback.setUploaded(false);
        return feedback;
    }
}
