/*
 * Covers the contacts screens of the seeded sites site-101 and site-102: adding and editing a
 * contact, importing one from another project or from the address book, calling and mailing, and
 * deleting. Each screen is reached from the project screen or started by the screen before it
 * through the MiscScreens helpers, and results are read from Realm or, after MiscScreens.sync,
 * from the stub server's JSON. AddressBook is registered under the contacts authority and answers
 * queries with one fixed person, so the address book import has data to read. A contact can be
 * linked to several sites, so deletion is checked both for a site's own contact and for one shared
 * with another site.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.views.adapters.AdapterContactsList;

import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;

/** The contacts screens, opened from the project screen with its site_uuid extra. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /**
     * Gives each test its own stub server, whose URL the seeded account uses, so synced contacts
     * can be read back from local.server.db().
     */
    @Rule
    public LocalServer local = new LocalServer();

    private Realm realm;

    @Before
    public void setUp() {
        // Seeding comes before the Realm lookup so the default instance already holds both sites
        // and their contacts.
        MiscScreens.seedAccount(local.server.url());
        realm = Realm.getDefaultInstance();
    }

    private ContactsListActivity openContacts(String siteUuid) {
        // Opens the list through the project screen's contacts button for the given site, so it
        // receives that site's site_uuid extra.
        return MiscScreens.fromProjectScreen(siteUuid, R.id.button_contacts_project, ContactsListActivity.class);
    }

    private Site site(String uuid) {
        return realm.where(Site.class).equalTo("uuid", uuid).findFirst();
    }

    private ContactDetail contactNamed(Site site, String name) {
        // Searches only that site's linked contacts, so a contact linked only to another site is
        // not found; returns null when no name matches.
        return site.getContactDetails().where().equalTo("name", name).findFirst();
    }

    /** Fills the detail screen, picks the second contact type and saves with the toolbar's Save. */
    private void fillAndSave(ContactDetailActivity detail, String name) {
        ((EditText) detail.findViewById(R.id.edit_text_name_contact)).setText(name);
        ((Spinner) detail.findViewById(R.id.spinner_type_contact)).setSelection(1);
        // Lets the spinner's selection reach its listener before saving; the second type is
        // Contractor, as addAContactThenEditIt checks.
        idle();
        // Save is an action on the toolbar.
        click(detail, R.id.button_save);
        // Saving must close the detail screen.
        assertTrue(detail.isFinishing());
    }

    private ContactDetailActivity addNewContact(ContactsListActivity contacts, String name) {
        click(contacts, R.id.toolbar_button);
        // The toolbar button opens a dialog whose new-contact button starts an empty detail
        // screen.
        clickInDialog(R.id.button_new_contact_dialog_add_contact);
        ContactDetailActivity detail = startNext(contacts, ContactDetailActivity.class);
        fillAndSave(detail, name);
        return detail;
    }

    @Test
    public void addAContactThenEditIt() {
        ContactsListActivity contacts = openContacts("site-101");
        addNewContact(contacts, "Dora Designer");

        ContactDetail dora = contactNamed(site("site-101"), "Dora Designer");
        assertNotNull(dora);
        assertEquals("Contractor", dora.getContactDetailType());
        // A new contact is stored not uploaded, so the next sync sends it.
        assertFalse(dora.isUploaded());

        // Back on the list (onStart refreshes it) the new contact has its edit button.
        contacts = openContacts("site-101");
        // The button is found by name rather than by position, since the list order decides where
        // Dora appears.
        clickRowButton(contacts, "Dora Designer", R.id.button_edit_contact);
        ContactDetailActivity edit = startNext(contacts, ContactDetailActivity.class);
        assertEquals("Dora Designer", ((EditText) edit.findViewById(R.id.edit_text_name_contact)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_text_email_contact)).setText("dora@example.com");
        // Saves through the options menu item rather than a view click.
        shadowOf(edit).clickMenuItem(R.id.button_save);

        assertEquals("dora@example.com", contactNamed(site("site-101"), "Dora Designer").getEmail());
    }

    @Test
    public void importAContactFromAnotherProject() {
        ContactsListActivity contacts = openContacts("site-102");
        click(contacts, R.id.toolbar_button);
        clickInDialog(R.id.button_import_contact_from_other_project_dialog_add_contact);
        ImportContactsListActivity importScreen = startNext(contacts, ImportContactsListActivity.class);

        // Anna is the only contact that the Harbour Office does not list yet.
        RecyclerView others = importScreen.findViewById(R.id.recycler_all_contacts);
        assertEquals(1, others.getAdapter().getItemCount());
        // Picking her links the contact to the harbour site and closes the import screen; both the
        // site and the contact are then marked not uploaded.
        click(row(others, 0));

        assertTrue(importScreen.isFinishing());
        Site harbour = site("site-102");
        assertNotNull(contactNamed(harbour, "Anna Architect"));
        assertFalse(harbour.isUploaded());
        assertFalse(contactNamed(harbour, "Anna Architect").isUploaded());

        // Synced, the link reaches the server and stays on the phone after the download.
        MiscScreens.sync();
        // The lookup is repeated after the sync to check the download did not drop the new link.
        assertNotNull(contactNamed(site("site-102"), "Anna Architect"));
    }

    /** The address book as the contacts provider serves it: one person with an e-mail, a phone and a company. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers by path: a contact path gives id 7 with its name, the e-mail and phone paths
            // give one row only when the first selection argument is 7, and any other path is
            // answered as a company query.
            String path = uri.getPath();
            MatrixCursor cursor;
            // Every path under /contacts/ returns the same person, whatever id follows.
            if (path.startsWith("/contacts/")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[]{"7", "Eva Engineer"});
            } else if (path.equals("/data/emails")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                if ("7".equals(args[0])) cursor.addRow(new Object[]{"eva@example.com"});
            } else if (path.equals("/data/phones")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) cursor.addRow(new Object[]{"+10000000007"});
            } else {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY});
                if ("7".equals(args[0])) cursor.addRow(new Object[]{"Bridges Inc"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the remaining operations return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importAContactFromTheAddressBookAndSyncItUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering the provider under ContactsContract.AUTHORITY sends the screen's contacts
        // queries to AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(info);
        // READ_CONTACTS is granted up front so the import proceeds without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactsListActivity contacts = openContacts("site-101");
        click(contacts, R.id.toolbar_button);
        clickInDialog(R.id.button_import_contact_from_address_book_dialog_add_contact);
        // The address book button starts an ACTION_PICK activity, which Robolectric records
        // instead of running.
        Intent pick = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The address book app answers with the picked person.
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        // Handling the result opens a detail screen already filled from AddressBook's rows for id
        // 7.
        ContactDetailActivity detail = startNext(contacts, ContactDetailActivity.class);
        assertEquals("eva@example.com", ((EditText) detail.findViewById(R.id.edit_text_email_contact)).getText().toString());
        assertEquals("Bridges Inc", ((EditText) detail.findViewById(R.id.edit_text_company_name_contact)).getText().toString());
        fillAndSave(detail, "Eva Engineer");
        ContactDetail eva = contactNamed(site("site-101"), "Eva Engineer");
        // The phone number is not checked on screen, but it must be saved as the cellphone number.
        assertEquals("+10000000007", eva.getCellphoneNumber());

        MiscScreens.sync();

        JsonNode stored = null;
        // Finds Eva on the server by her uuid; if several match the last one wins, and none leaves
        // stored null.
        for (JsonNode contact : local.server.db().withArray("contact_details")) {
            if (contact.path("uuid").asText().equals(eva.getUuid())) stored = contact;
        }
        assertNotNull(stored);
        assertEquals("eva@example.com", stored.path("email").asText());
    }

    @Test
    public void callAndMailAContact() {
        ContactsListActivity contacts = openContacts("site-101");
        RecyclerView list = contacts.findViewById(R.id.recycler_contacts);
        // Tapping the first contact opens its action dialog; the first seeded contact has the
        // phone and e-mail checked below.
        click(row(list, 0));
        clickInDialog(R.id.button_call_dialog_action_contact);
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Calling uses ACTION_DIAL with a tel: URI, which opens the dialer without placing the
        // call.
        assertEquals("tel:+10000000001", dial.getDataString());

        clickInDialog(R.id.button_send_email_dialog_action_contact);
        Intent mail = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail is an ACTION_SEND carrying the contact's address in EXTRA_EMAIL as a
        // one-element array.
        assertArrayEquals(new String[]{"anna@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void deleteALocalContactAndUnlinkASharedOne() {
        ContactsListActivity contacts = openContacts("site-101");
        addNewContact(contacts, "Dora Designer");
        contacts = openContacts("site-101");
        clickRowButton(contacts, "Dora Designer", R.id.button_delete_contact);
        confirm();
        // Dora exists only in site-101, so confirming removes the object entirely.
        assertNull(realm.where(ContactDetail.class).equalTo("name", "Dora Designer").findFirst());

        // Anna, once imported into the Harbour Office, is shared: deleting her there only unlinks her.
        ContactsListActivity harbour = openContacts("site-102");
        click(harbour, R.id.toolbar_button);
        clickInDialog(R.id.button_import_contact_from_other_project_dialog_add_contact);
        // Imports Anna into site-102 first, in the same way as importAContactFromAnotherProject.
        click(row(startNext(harbour, ImportContactsListActivity.class).findViewById(R.id.recycler_all_contacts), 0));
        harbour = openContacts("site-102");
        clickRowButton(harbour, "Anna Architect", R.id.button_delete_contact);
        confirm();
        assertNull(contactNamed(site("site-102"), "Anna Architect"));
        // Anna must still be linked to site-101 after the unlink.
        assertNotNull(contactNamed(site("site-101"), "Anna Architect"));
    }

    /**
     * Looks the name up in the adapter's list so the index matches the row on screen, then clicks
     * the given button inside that row; fails when the name is not listed.
     */
    private void clickRowButton(ContactsListActivity contacts, String name, int button) {
        RecyclerView list = contacts.findViewById(R.id.recycler_contacts);
        List<ContactDetail> shown = ((AdapterContactsList) list.getAdapter()).getContactDetailList();
        for (int i = 0; i < shown.size(); i++) {
            if (name.equals(shown.get(i).getName())) {
                click(row(list, i).findViewById(button));
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
