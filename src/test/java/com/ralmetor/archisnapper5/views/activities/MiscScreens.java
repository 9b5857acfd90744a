/*
 * Helpers the screen tests share. seedAccount wipes Realm and writes a logged-in account's data,
 * sync runs the app's own sync against the local server, and the start, click and row helpers
 * drive screens. The helpers that start screens or tap views end by draining the main looper, so
 * posted work runs before the caller asserts. Screens are chained by reading the intent the last
 * activity asked for and building that activity by hand, because Robolectric only records started
 * activities.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.Check;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.ContactDetailType;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.DocumentTags;
import com.ralmetor.archisnapper5.data.models.Remark;
import com.ralmetor.archisnapper5.data.models.RemarkTemplate;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;

/** What the screen tests share: the logged-in account synced down from the server replacement, and taps. */
final class MiscScreens {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private MiscScreens() {
    }

    /**
     * The Robolectric application is the context used for intents, settings and the sync.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs in and stores what the account's full sync would bring down (the seed data of the server
     * replacement): two projects, their contacts and contact types, a check with its remarks, a
     * remark template, a report with one observation and the first project's plan.
     */
    static void seedAccount(String serverUrl) {
        // Server mode, login and the check-in flag are set before Realm is written.
        ManagerSharedPreferences.setServerMode("production");
        User.logIn("tok-inspector-7f3a", "inspector@example.com");
        ManagerSharedPreferences.setCheckinAtWork(true);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // deleteAll first makes seeding repeatable: each test starts from exactly this data,
            // whatever an earlier test left.
            r.deleteAll();
            r.copyToRealmOrUpdate(type(1, "Architect"));
            r.copyToRealmOrUpdate(type(2, "Contractor"));
            Site riverside = site(101, "site-101", "Riverside School");
            Site harbour = site(102, "site-102", "Harbour Office");
            // Only Harbour Office gets a code, so site-102 can check in directly while site-101
            // goes through a QR scan.
            harbour.setDuc("DUC-102");
            ContactDetail anna = contact(71, "cd-anna", "Anna Architect", 1, "Architect", "+10000000001", riverside);
            // Carl is linked to both sites and Anna only to Riverside; each site's contact list is
            // set to match.
            ContactDetail carl = contact(72, "cd-carl", "Carl Contractor", 2, "Contractor", "+10000000002", riverside, harbour);
            riverside.setContactDetails(new RealmList<>(anna, carl));
            harbour.setContactDetails(new RealmList<>(carl));

            Check check = new Check();
            check.setId(41);
            check.setName("Plaster is even");
            Remark remark = new Remark();
            remark.setId(51);
            remark.setName("Cracks visible");
            // The check and its remark point at each other, and copying the check writes both.
            remark.setCheck(check);
            check.realmSet$remarks(new RealmList<>(remark));
            r.copyToRealmOrUpdate(check);
            RemarkTemplate template = new RemarkTemplate();
            template.setUuid("rt-repair");
            template.setRemarkTemplateId(61);
            template.setContent("Repair before handover.");
            r.copyToRealmOrUpdate(template);

            Visit visit = new Visit();
            visit.setUuid("visit-111");
            visit.setVisitId(111);
            visit.setSiteId(101);
            visit.setSite(riverside);
            visit.setTitle("Inspection 1");
            visit.setDate(new Date());
            // The visit and its item are marked uploaded, as if they had come from the server.
            visit.setUploaded(true);
            ChecklistItem item = new ChecklistItem();
            item.setUuid("ci-crack");
            item.setIdFromServer(121);
            item.setName("Crack in the east wall");
            item.setCheckId(41);
            item.setStatus(ChecklistItem.NOT_OK);
            item.setUploaded(true);
            item.setVisit(visit);
            visit.setChecklistItems(new RealmList<>(item));
            riverside.setVisitsR(new RealmList<>(visit));

            Document plan = new Document();
            plan.setId(91);
            plan.setName("Ground floor plan");
            // The url points at the local server's file, so downloads reach this test's server;
            // serverUrl must end with a slash, since nothing is inserted between the two parts.
            plan.setUrl(serverUrl + "files/plan-101.pdf");
            plan.setCreatedAt(new Date());
            plan.setUpdatedAt(new Date());
            plan.setSite(riverside);
            DocumentTags tag = new DocumentTags();
            tag.setUuid("tag-plans");
            tag.setName("Plans");
            tag.setColor("#3366cc");
            plan.setTags(new RealmList<>(tag));
            riverside.setDocsR(new RealmList<>(plan));

            // Copying the two sites writes everything reachable from them (visit, item, plan, tag,
            // contacts) in one go.
            r.copyToRealmOrUpdate(riverside);
            r.copyToRealmOrUpdate(harbour);
        });
        // Closed here; callers open their own instance.
        realm.close();
    }

    /**
     * Id, relevance and uuid all come from one number: 2 gives relevance 2 and uuid cdt-2.
     */
    private static ContactDetailType type(int id, String name) {
        ContactDetailType type = new ContactDetailType();
        type.setContactDetailTypeId(id);
        type.setRelevance(id);
        type.setUuid("cdt-" + id);
        type.setName(name);
        return type;
    }

    /**
     * Sites are marked uploaded, like synced ones.
     */
    private static Site site(int id, String uuid, String name) {
        Site site = new Site();
        site.setId(id);
        site.setUuid(uuid);
        site.setName(name);
        site.setUploaded(true);
        return site;
    }

    private static ContactDetail contact(int id, String uuid, String name, int typeId, String type, String phone, Site... sites) {
        ContactDetail contact = new ContactDetail();
        contact.setContactDetailId(id);
        contact.setUuid(uuid);
        contact.setName(name);
        contact.setEmail(name.split(" ")[0].toLowerCase() + "@example.com");
        contact.setCellphoneNumber(phone);
        contact.setContactDetailTypeId(typeId);
        contact.setContactDetailTypePosition(typeId);
        contact.setContactDetailType(type);
        contact.setUploaded(true);
        contact.setSites(new RealmList<>(sites));
        return contact;
    }

    /** Runs the app's full sync (as the project list does) against the server replacement. */
    static void sync() {
        // Every device has an id; the sync reports it to the server.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // One-element arrays let the callback write results that the waiting loop reads.
        Exception[] result = {null};
        boolean[] done = {false};
        // The callback receives the sync's exception, or null on success, and marks it done.
        Sync.start(null, context(), new ProgressDialog(context()), e -> {
            result[0] = e;
            done[0] = true;
        });
        // Waits for the callback, then fails the test if the sync reported an exception.
        LocalServer.await(() -> done[0]);
        assertNull(result[0]);
    }

    /**
     * setup takes the activity through create, start and resume to visible, and draining the
     * looper lets its first posted loads finish.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens a project screen as the project list does, and taps one of its tiles. */
    static <T extends Activity> T fromProjectScreen(String siteUuid, int tile, Class<T> type) {
        // The project screen finds its site through the site_uuid extra.
        ProjectInfoKActivity project = start(ProjectInfoKActivity.class,
                new Intent(context(), ProjectInfoKActivity.class).putExtra("site_uuid", siteUuid));
        click(project, tile);
        // Fails unless the tile asked for exactly the given type.
        return startNext(project, type);
    }

    /** Starts the screen that the given activity asked for last, with the intent it built. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * A missing id makes findViewById return null, and the tap then throws.
     */
    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps a view of the dialog shown last (the app's DialogCustom or its own dialogs). */
    static void clickInDialog(int id) {
        // Only the newest dialog is searched, so the dialog must already be showing when this is
        // called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        click(dialog.findViewById(id));
    }

    /**
     * btn_first is the button the tests use to confirm the app's dialogs.
     */
    static void confirm() {
        clickInDialog(R.id.btn_first);
    }

    static View row(RecyclerView recycler, int position) {
        // A RecyclerView binds no rows until it is measured and laid out, so it is given 1080 by
        // 1920; a position that does not fit that height has no holder and fails the assert.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
