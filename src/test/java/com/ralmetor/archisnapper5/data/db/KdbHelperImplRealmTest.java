/*
 * Exercises two KdbHelperImpl Realm reads: the order of one checklist item's feedbacks, and a site
 * list that stays live after later saves. Feedbacks are written one at a time through
 * updateCollaboratorChecklisitemFeedback, then read back in a Realm that try-with-resources opens
 * and closes.
 */
package com.ralmetor.archisnapper5.data.db;

import static org.junit.Assert.assertEquals;

import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/** KdbHelperImpl's Realm queries, run on the Realm stand-in (stubs/io/realm). */
@RunWith(RobolectricTestRunner.class)
public class KdbHelperImplRealmTest {

    private final KdbHelperImpl db = new KdbHelperImpl();

    private static CollaboratorChecklistItemFeedback feedback(long id, boolean uploaded, String updatedAt) {
        CollaboratorChecklistItemFeedback feedback = new CollaboratorChecklistItemFeedback();
        feedback.setId(id);
        feedback.setChecklistItemId(7L);
        feedback.setUploaded(uploaded);
        feedback.setUpdatedAt(updatedAt);
        return feedback;
    }

    private static CollaboratorSiteItem site(long id, String name) {
        CollaboratorSiteItem site = new CollaboratorSiteItem();
        site.setId(id);
        site.setName(name);
        return site;
    }

    @Test
    public void feedbacksOfAnItem_comeUploadedFirst_thenOldestFirst() {
        // Expected order 3, 2, 4, 1. The uploaded feedbacks 3 and 2 come first, 3 before 2 because
        // its updatedAt is older. The pending ones follow, 4 before 1 for the same reason.
        db.updateCollaboratorChecklisitemFeedback(feedback(1, false, "2024-01-02"));
        db.updateCollaboratorChecklisitemFeedback(feedback(2, true, "2024-01-03"));
        db.updateCollaboratorChecklisitemFeedback(feedback(3, true, "2024-01-01"));
        db.updateCollaboratorChecklisitemFeedback(feedback(4, false, "2024-01-01"));

        try (Realm realm = Realm.getDefaultInstance()) {
            StringBuilder ids = new StringBuilder();
            for (CollaboratorChecklistItemFeedback feedback : db.loadAllCollaboratorChecklistitemFeedback(realm, 7L)) {
                ids.append(feedback.getId());
            }
            assertEquals("3241", ids.toString());
        }
    }

    @Test
    public void liveSites_seeSitesSavedLater() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The list is obtained while the store is empty and is not queried again below.
            List<CollaboratorSiteItem> sites = db.loadCollaboratorsSites(realm);
            assertEquals(0, sites.size());

            db.saveCollaboratorsSites(Arrays.asList(site(1, "North"), site(2, "East")));

            // The same list object now reports two sites, so it follows later saves. East sits at
            // index 0 although it was saved second, so the list is not in insertion order.
            assertEquals(2, sites.size());
            assertEquals("East", sites.get(0).getName());
        }
    }
}
