/*
 * Lists the contacts of one site, loaded from Realm by the site_uuid extra and sorted by type
 * position and then name, and lets the user add, open, call, email or delete them. The add dialog
 * offers a blank contact, an import from another project, or an address-book pick; the pick path
 * runs a permission check, the system picker, onActivityResult, then contacts-provider queries
 * whose name, email, phone and company prefill ContactDetailActivity in create mode. Deleting
 * unlinks a contact from this site when another site also lists it and otherwise removes it from
 * Realm; editing is refused for such shared contacts. One Realm instance, opened in onCreate and
 * closed in onDestroy, serves all of it, and the list is rebuilt in onStart and after each delete.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.utils.RvItemClickSupport;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterContactsList;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import timber.log.Timber;

/**
 * The adapter calls back into onContactRemoveClick and onContactEditClick from the row buttons.
 */
public class ContactsListActivity extends BaseLegacyActivity implements AdapterContactsList.OnContactItemClickListener {

    /**
     * Request codes that keep the picker result and the permission result apart; each callback
     * switches on its own code.
     */
    public static final int PICK_CONTACT_REQUEST = 1;
    public static final int READ_CONTACT_PERMISSION_REQUEST = 2;

    private Site currentSite;
    private RecyclerView recyclerView;
    private AdapterContactsList adapterContactsList;
    /**
     * Shared by the action dialog and the add dialog, so whichever was shown last is the one later
     * dismissed.
     */
    private Dialog dialogNewContact;
    private CardView emptyCard;

    /**
     * Opened in onCreate and closed in onDestroy; used for the site lookup, the cross-site check
     * and deletes.
     */
    Realm globalRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);

        App.buildActivityComponent().inject(this);

        String siteUuid = getIntent().getStringExtra("site_uuid");
        globalRealm = Realm.getDefaultInstance();
        // Later code reads currentSite without a check, so site_uuid must match a stored site.
        currentSite = globalRealm.where(Site.class)
                .equalTo("uuid", siteUuid)
                .findFirst();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart picks up contacts saved, imported or deleted elsewhere when the
        // user comes back to this screen.
        updateContactsList();
    }

    /**
     * updateContactsList in onStart relies on the views and adapter created here.
     */
    @Override
    protected void initUi(){
        super.initUi();
        recyclerView = findViewById(R.id.recycler_contacts);
        emptyCard = findViewById(R.id.empty_contact_card_view);
        initActionToolBar();
        initRecyclerContact();
    }

    private void initActionToolBar() {
        CustomToolbar toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_contacts);
        // The toolbar takes Kotlin lambdas, so each action returns Unit.INSTANCE.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setToolbarButton(getString(R.string.add), () -> {
            showAddContactDialog();
            return Unit.INSTANCE;
        });
        toolbar.getToolbarButton().setImage(R.drawable.ic_plus);

    }

    private void initRecyclerContact() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapterContactsList = new AdapterContactsList(this);
        recyclerView.setAdapter(adapterContactsList);
        // A row tap opens the action dialog for the contact at that position in the adapter's
        // list.
        RvItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            ContactDetail selectedContact = ((ContactDetail)adapterContactsList.getContactDetailList().get(position));
            showDialogActionClickContact(selectedContact);
        });
    }

    @Override
    public void onContactRemoveClick(ContactDetail contact) {
        showDialogDeleteContact(contact);
    }

    @Override
    public void onContactEditClick(ContactDetail contact) {
        onEditContactClick(contact);
    }

    /**
     * A contact also listed by another site gets the explanation dialog instead of the editor; one
     * listed only here opens ContactDetailActivity in edit mode with its uuid.
     */
    private void onEditContactClick(ContactDetail selectedContact) {
        if(checkIsContactExistInOtherSites(selectedContact, currentSite)) {
            showExistingContactsCantBeEditedDialog();
        } else {
            openActivityContact(ContactDetailActivity.class, currentSite.getUuid(), selectedContact.getUuid());
        }
    }

    private void showDialogActionClickContact(ContactDetail contactDetail) {
        //Create the Dialog here
        dialogNewContact = new Dialog(this);
        dialogNewContact.setContentView(R.layout.dialog_action_contact_v2);
        if (dialogNewContact.getWindow() != null) {
            dialogNewContact.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView textViewName = dialogNewContact.findViewById(R.id.text_view_name_contact_action_dialog);
        FrameLayout buttonCall = dialogNewContact.findViewById(R.id.button_call_dialog_action_contact);
        FrameLayout buttonSendEmail = dialogNewContact.findViewById(R.id.button_send_email_dialog_action_contact);
        FrameLayout buttonEdit = dialogNewContact.findViewById(R.id.button_edit_contact_dialog_action_contact);
        FrameLayout buttonCancel = dialogNewContact.findViewById(R.id.button_cancel_dialog_add_contact);

        textViewName.setText(contactDetail.getName());

        buttonCall.setOnClickListener(v-> {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            dialIntent.setData(Uri.parse("tel:" + contactDetail.getCellphoneNumber()));
            startActivity(dialIntent);
        });
        buttonSendEmail.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
            // one-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactDetail.getEmail()});
            intent.setType("text/plain");
            startActivity(intent);
        });

        // In this dialog Edit always shows the explanation dialog, unlike the row's edit callback,
        // which may open the editor.
        buttonEdit.setOnClickListener(v -> showExistingContactsCantBeEditedDialog());
        buttonCancel.setOnClickListener(v -> dialogNewContact.dismiss());

        dialogNewContact.show();
    }

    private void showExistingContactsCantBeEditedDialog() {
        DialogCustom dialogCustom = new DialogCustom();
        dialogCustom.title(getString(R.string.existings_contacts_can_be_edited_in_the_web_application_only))
                .body(getString(R.string.you_can_create_a_new_contact_via_the_add_button_in_the_right_of_the_screen))
                .firstButtonText(getString(R.string.ok_got_it))
                .onlyFirstButton()
                .build(this).show();
    }

    private void showDialogDeleteContact(ContactDetail contactDetail) {
        DialogCustom dialogCustom = new DialogCustom();
        dialogCustom
                .title(getString(R.string.this_will_delete_your_contact_are_you_sure))
                .firstButtonText(getString(R.string.yes_delete))
                .firstButtonCallback(() -> {
                    actionDeleteContact(contactDetail);
                    return Unit.INSTANCE;
                })
                .secondButtonText(getString(R.string.not_dont_delete))
                .twoButtons()
                .build(this)
                .show();
    }

    private void actionDeleteContact(ContactDetail contactDetail) {
        // The transaction is begun by hand and committed only after the contact is unlinked or
        // deleted; the list is rebuilt after the commit.
        globalRealm.beginTransaction();
        ContactDetail selectedContact = globalRealm.where(ContactDetail.class)
                .equalTo("uuid", contactDetail.getUuid())
                .findFirst();
        // Example: a contact listed by sites A and B and deleted from A loses its link to A on
        // both sides and stays in B; a contact listed only by A is removed from Realm.
        if(checkIsContactExistInOtherSites(contactDetail, currentSite)) {
            Timber.i("Contact exists in other sites - only remove relationships");
            selectedContact.getSites().remove(currentSite);
            selectedContact.setUploaded(true);
            currentSite.getContactDetails().remove(selectedContact);
        } else {
            Timber.i("Contact only in current site, we can safely delete it");
            RealmObject.deleteFromRealm(selectedContact);
        }
        globalRealm.commitTransaction();
        updateContactsList();
    }

    /**
     * Gathers the contacts of every site other than currentSite and tests membership; with current
     * site A and site B listing contact X the result is true, and with X listed only by A it is
     * false.
     */
    public boolean checkIsContactExistInOtherSites(ContactDetail selectedContact, Site currentSite) {
        RealmResults<Site> sites = globalRealm.where(Site.class).findAll();
        List<ContactDetail> contactsListToCheck = new ArrayList<>();
        for(Site site : sites) {
            if(!site.equals(currentSite)) {
                contactsListToCheck.addAll(site.getContactDetails());
            }
        }
        return contactsListToCheck.contains(selectedContact);
    }

    private void updateContactsList() {
        List<ContactDetail> contacts = currentSite.getContactDetails();
        // A null or empty list shows the empty card, and the list is still passed to the adapter
        // so any old rows are replaced.
        if(CommonExtensionsKt.isNullOrEmpty(contacts)) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            // Sorted by contactDetailTypePosition, then name, both ascending: (2, Al), (1, Bo),
            // (1, Ca) order as (1, Bo), (1, Ca), (2, Al).
            contacts = currentSite.getContactDetails().sort(new String[]{"contactDetailTypePosition", "name"},
                    new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapterContactsList.setList(contacts);
    }

    private void showAddContactDialog() {
        //Create the Dialog here
        dialogNewContact = new Dialog(this);
        dialogNewContact.setContentView(R.layout.dialog_new_contact_v2);
        if (dialogNewContact.getWindow() != null) {
            dialogNewContact.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        FrameLayout buttonNew = dialogNewContact.findViewById(R.id.button_new_contact_dialog_add_contact);
        FrameLayout buttonImportOther = dialogNewContact.findViewById(R.id.button_import_contact_from_other_project_dialog_add_contact);
        FrameLayout buttonImportAddressBook = dialogNewContact.findViewById(R.id.button_import_contact_from_address_book_dialog_add_contact);
        FrameLayout buttonCancel = dialogNewContact.findViewById(R.id.button_cancel_dialog_add_contact);

        buttonNew.setOnClickListener(v -> {
            // The create-new uuid tells ContactDetailActivity to build a blank contact for this
            // site.
            openActivityContact(ContactDetailActivity.class, currentSite.getUuid(), AppConstants.getCreateNewContactUuid());
            dialogNewContact.dismiss();
        });
        buttonImportOther.setOnClickListener(v -> {
            // The import screen gets only the site uuid; with a null contact uuid that extra is
            // left out.
            openActivityContact(ImportContactsListActivity.class, currentSite.getUuid(), null);
            dialogNewContact.dismiss();
        });
        buttonImportAddressBook.setOnClickListener(v -> {
            // When permission is missing the request is sent and the dialog stays open;
            // onRequestPermissionsResult dismisses it and starts the picker once permission is
            // granted.
            if (checkPermissionContact()) {
                dialogNewContact.dismiss();
                startPickContactActivity();
            }
        });
        buttonCancel.setOnClickListener(v -> dialogNewContact.dismiss());

        dialogNewContact.show();
    }

    private void startPickContactActivity() {
        //open contact intent
        Intent intent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The picked contact comes back through onActivityResult under PICK_CONTACT_REQUEST.
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    private void openActivityContact(Class activityOpen, String siteUuid, String contactDetailUUid) {
        // Passes nulls for all prefill fields, so none of those extras are added.
        openActivityContact(activityOpen, siteUuid, contactDetailUUid, null, null, null, null);
    }

    private void openActivityContact(Class activityOpen,
                                     String siteUuid,
                                     String contactDetailUUid,
                                     String name,
                                     String email,
                                     String phone,
                                     String company) {
        Intent newPostIntent = new Intent(this, activityOpen);
        // These keys must match the getStringExtra keys in ContactDetailActivity; null values are
        // skipped, so the receiver sees them as absent.
        newPostIntent.putExtra("site_uuid", siteUuid);
        if (contactDetailUUid != null) {
            newPostIntent.putExtra("contact_detail_uuid", contactDetailUUid);
        }
        if (name != null) {
            newPostIntent.putExtra("contact_detail_name", name);
        }
        if (email != null) {
            newPostIntent.putExtra("contact_detail_email", email);
        }
        if (phone != null) {
            newPostIntent.putExtra("contact_detail_phone", phone);
        }
        if (company != null) {
            newPostIntent.putExtra("contact_detail_company", company);
        }
        startActivity(newPostIntent);
    }

    private boolean checkPermissionContact() {
        // Returns true only when READ_CONTACTS is already granted; otherwise it asks for it and
        // returns false, and the outcome arrives in onRequestPermissionsResult.
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            //Give the user a chance to grant the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT_PERMISSION_REQUEST);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_CONTACT_PERMISSION_REQUEST:
                // An empty result or a denial does nothing, so the add dialog stays open if it is
                // still showing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (dialogNewContact != null) {
                        dialogNewContact.dismiss();
                    }
                    startPickContactActivity();
                }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case PICK_CONTACT_REQUEST:
                // Without data there is nothing to read, so the result is ignored; the result code
                // itself isn't checked.
                if (data != null) {
                    onContactPicked(data.getData());
                }
                break;
        }
    }

    /**
     * Reads the picked contact's id and display name, then runs three queries keyed by that id for
     * the first email, first phone number and first organization's company; any piece not found
     * stays null and is left out of the intent.
     */
    private void onContactPicked(Uri returnUri){
        if (returnUri == null) {
            return;
        }

        ContentResolver cr = getContentResolver();

        String email = null;
        String phone = null;
        String company = null;

        //Query Content provider for the contacts name
        Cursor cursor = cr.query(returnUri, null, null, null, null);

        if (cursor != null) {
            //If the cursor returned is valid, read the contact id and name
            if (cursor.moveToFirst()) {
                //set the data from the contact
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                //Get email address
                Cursor emailCursor = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                if (emailCursor != null) {
                    if (emailCursor.moveToFirst()) {
                        email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emailCursor.close();
                }

                //get phone number
                Cursor phoneCursor = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                if (phoneCursor != null) {
                    if (phoneCursor.moveToFirst()){
                        phone =  phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phoneCursor.close();
                }

                //get company name
                String companyWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ?";
                // The Data table holds every kind of detail row for a contact, so the MIME type
                // narrows the query to organization rows.
                String[] companyWhereParams = new String[]{contactId,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

                Cursor companyCurser = cr.query(ContactsContract.Data.CONTENT_URI, null, companyWhere, companyWhereParams, null);

                if (companyCurser != null) {
                    if (companyCurser.moveToFirst()) {
                        company = companyCurser.getString(companyCurser.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    }
                    companyCurser.close();
                }

                // Opens the detail screen in create mode with the fields prefilled; nothing is
                // stored until the user saves there.
                openActivityContact(ContactDetailActivity.class,
                        currentSite.getUuid(),
                        AppConstants.getCreateNewContactUuid(),
                        name,
                        email,
                        phone,
                        company);

            }
            // The main cursor is closed whether or not it had a row; each detail cursor is closed
            // right after its single read.
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The isClosed check avoids closing an instance that is already closed.
        if(!globalRealm.isClosed()) globalRealm.close();
        super.onDestroy();
    }
}
