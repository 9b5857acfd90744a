/*
 * Covers KdbHelperImpl's owner and collaborator writes and lookups against a Realm emptied before
 * each test. One test counts owner feedbacks not yet uploaded per site, one re-saves a
 * collaborator item that has no pointer image, and one looks up unknown keys, which return null.
 * The last test compares Realm's count of open local instances before and after, so a lookup that
 * opens a Realm without closing it changes the number.
 */
package com.ralmetor.archisnapper5.data.db;

import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem;
import com.ralmetor.archisnapper5.utils.RealmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class KdbHelperImplTest {

    private final KdbHelperImpl db = new KdbHelperImpl();

    @Before
    public void setUp() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
    }

    @Test
    public void ownerNotSyncedCountOfASiteCountsOnlyThatSitesFeedbacks() {
        // Two owner items, on sites 1 and 2, each carry one pending feedback. The count per site
        // is therefore 1, and over all sites it is 2.
        db.saveOwnerChecklistItems(Arrays.asList(ownerItemWithPendingFeedback("o-1", 1L, 11L), ownerItemWithPendingFeedback("o-2", 2L, 12L)));

        assertEquals(1, db.getOwnerNotSyncedItemsAmountForSite(1L));
        assertEquals(1, db.getOwnerNotSyncedItemsAmountForSite(2L));
        assertEquals(2, db.getOwnerNotSyncedItemsAmount());
    }

    @Test
    public void collaboratorItemsWithoutPointerImageCanBeSavedAgain() {
        CollaboratorChecklistItem item = new CollaboratorChecklistItem();
        item.setUuid("c-1");
        item.setId(21L);
        item.setSiteId(1L);
        item.setName("Loose rail");

        db.saveCollaboratorChecklistItems(Collections.singletonList(item));
        item.setName("Loose handrail");
        // The second save has the same uuid and must update the stored row, which the new name
        // read back by uuid shows.
        db.saveCollaboratorChecklistItems(Collections.singletonList(item));

        assertEquals("Loose handrail", db.loadCollaboratorsChecklistItemByUUID("c-1").getName());
    }

    @Test
    public void unknownItemsAreNullAndLeaveNoRealmOpen() {
        // The count is taken for the same default configuration the helper uses, before any lookup
        // runs.
        int open = Realm.getLocalInstanceCount(RealmUtils.getDefaultRealmConfiguration());

        assertNull(db.loadOwnerChecklistItemByUUID("o-missing"));
        assertNull(db.getCollaboratorChecklistItem(404L));
        // Changing the status of a missing item must return normally; any exception fails the
        // test.
        db.changeOwnerChecklistItemMainStatus("o-missing", "ok");

        assertEquals(open, Realm.getLocalInstanceCount(RealmUtils.getDefaultRealmConfiguration()));
    }

    private static OwnerChecklistItem ownerItemWithPendingFeedback(String uuid, long siteId, long feedbackId) {
        CollaboratorChecklistItemFeedback feedback = new CollaboratorChecklistItemFeedback();
        feedback.setId(feedbackId);
        feedback.setMessage("Please fix");
        feedback.setUploaded(false);
        OwnerChecklistItem item = new OwnerChecklistItem();
        item.setUuid(uuid);
        // The item id is derived from the feedback id, for example 11 gives 111, so the two items
        // get different ids.
        item.setId(feedbackId + 100);
        item.setSiteId(siteId);
        item.setChecklistItemFeedbacks(new RealmList<>(feedback));
        return item;
    }
}
