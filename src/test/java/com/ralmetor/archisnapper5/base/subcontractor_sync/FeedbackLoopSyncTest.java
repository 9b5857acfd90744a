package com.ralmetor.archisnapper5.base.subcontractor_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.network.SyncTest;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.realm.Realm;

/** Subcontractor and owner sync (BaseFeedbackLoopSyncPresenter.syncRx) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackLoopSyncTest {

    @Rule
    public LocalServer local = new LocalServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the end of a sync as the list screens receive it. */
    static final class Screen implements FeedbackLoopSyncPresenterInteraction {
        Boolean success;
        Throwable error;

        @Override public void onAlreadyInSyncProcess() { }
        @Override public void onMainChainComplete(boolean isAfterSuccessSync) { success = isAfterSuccessSync; }
        @Override public void onStartTimerSyncProcess() { }
        @Override public void onMainChainError(Throwable throwable) { error = throwable; }
        @Override public void updateSynkIcon(boolean isShow) { }
        @Override public void updateSyncStatusDescription(String text) { }
    }

    @Before
    public void logIn() {
        ManagerSharedPreferences.setServerMode("production");
        User.logIn("tok-inspector-7f3a", "inspector@example.com");
    }

    private void sync(BaseFeedbackLoopSyncPresenter presenter) {
        Screen screen = new Screen();
        presenter.setBaseRealm(Realm.getDefaultInstance());
        presenter.setInteraction(screen);
        // Attaching the screen while no sync runs reports an idle state first.
        screen.success = null;
        presenter.sync(0, context);
        LocalServer.await(() -> screen.success != null);
        if (!screen.success) throw new AssertionError("sync failed", screen.error);
    }

    private JsonNode serverItem(String uuid) {
        for (JsonNode item : local.server.db().path("feedback_items")) if (item.path("uuid").asText().equals(uuid)) return item;
        throw new AssertionError(uuid + " not on the server");
    }

    @Test
    public void subcontractorSyncBringsItemsDownAndSendsDoneAndChatUp() throws IOException {
        SubcontractorSyncPresenter presenter = new SubcontractorSyncPresenter();
        sync(presenter);
        Realm realm = Realm.getDefaultInstance();
        CollaboratorChecklistItem item = realm.where(CollaboratorChecklistItem.class).equalTo("uuid", "fl-window").findFirst();
        assertNotNull(item);
        assertEquals("Window seal missing", item.getName());
        assertEquals(1, item.getChecklistItemFeedbacks().size());
        assertNotNull(realm.where(CollaboratorChecklistItem.class).equalTo("uuid", "fl-stairs").findFirst());
        realm.close();

        // Marked done and two chat messages (text, photo) written while offline.
        presenter.getDataManager().changeCollaboratorChecklistItemDoneStatus("fl-window", true);
        presenter.getDataManager().saveNewMessage("fl-window", feedback(-1L, "On it", null));
        File photo = new File(context.getFilesDir(), "chat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(local.server.file("fl-131.jpg"));
        }
        presenter.getDataManager().saveNewMessage("fl-window", feedback(-2L, null, photo.getPath()));
        sync(presenter);

        assertTrue(serverItem("fl-window").path("ok_from_feedback").asBoolean());
        LocalServer.await(() -> serverItem("fl-window").path("checklist_item_feedbacks").size() == 3);
        String text = null;
        byte[] image = null;
        for (JsonNode sent : serverItem("fl-window").path("checklist_item_feedbacks")) {
            if (sent.path("id").asLong() == 141) continue;
            if (sent.has("message")) text = sent.path("message").asText();
            if (sent.has("url")) image = local.server.file(sent.path("url").asText());
        }
        assertEquals("On it", text);
        assertEquals(photo.length(), image.length);
    }

    @Test
    public void ownerSyncBringsItemsDownPerSiteAndSendsStatusAndAcceptUp() {
        assertEquals(null, SyncTest.sync(context));
        OwnerSyncPresenter presenter = new OwnerSyncPresenter();
        sync(presenter);
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(realm.where(OwnerChecklistItem.class).equalTo("uuid", "fl-window").findFirst());
        // Site 201 is not one of the owner's report sites.
        assertEquals(0, realm.where(OwnerChecklistItem.class).equalTo("uuid", "fl-stairs").count());
        realm.close();

        presenter.getDataManager().changeOwnerChecklistItemMainStatus("fl-window", "ok");
        sync(presenter);
        assertEquals("ok", serverItem("fl-window").path("status").asText());

        presenter.getDataManager().changeOwnerChecklistItemAcceptedStatus("fl-window", true);
        sync(presenter);
        assertTrue(serverItem("fl-window").path("accepted").asBoolean());
    }

    private CollaboratorChecklistItemFeedback feedback(long localId, String message, String filePath) {
        CollaboratorChecklistItemFeedback feedback = new CollaboratorChecklistItemFeedback();
        feedback.setId(localId);
        feedback.setChecklistItemId(131L);
        feedback.setMessage(message);
        feedback.setFilePath(filePath);
        feedback.setUploaded(false);
        return feedback;
    }
}
