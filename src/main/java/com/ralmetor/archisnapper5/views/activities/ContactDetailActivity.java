/*
 * Edits one contact of a site, or builds a new one, through a Realm instance and a form of text
 * fields plus a contact-type spinner. onCreate looks up the views, then sets up the toolbar, then
 * reads the intent: a site uuid and a contact uuid. The special create-new uuid makes a fresh
 * unmanaged contact, optionally prefilled from name, phone, email and company extras; any other
 * uuid is searched for in the site's contact list. Choosing a spinner item writes the type onto
 * the contact straight away. The save menu item copies the fields, stores the contact, links it to
 * the site and finishes; the Realm opened here is closed in onDestroy.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.ContactDetailType;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterContactDetailTypesSpinner;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;
import java.util.UUID;

/**
 * ContactsListActivity still opens this screen to create, prefill and edit contacts, so it remains
 * reachable.
 */
@Deprecated
public class ContactDetailActivity extends AppCompatActivity {

    // UI Reference
    private EditText editTextContactName;
    private EditText editTextContactEmail;
    private EditText editTextContactNumber;
    private EditText editTextContactCompanyName;
    private EditText editTextContactDetailType;
    private Spinner spinnerContactType;
    // Base
    private Toolbar actionBarToolBar;
    /**
     * Opened in initRealmInfo and closed in onDestroy; every query and transaction in this
     * activity goes through this instance.
     */
    private Realm realm;
    // data
    private ContactDetail contactDetail;
    /**
     * The site matched by the site_uuid extra; null when no site matches, and then no new contact
     * is built.
     */
    private Site site;
    // References
    private RealmResults<ContactDetailType> contactDetailTypeList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_add);
        // createUI must run first, because the toolbar set up next and the fields filled by
        // initRealmInfo are the view references it looks up.
        createUI();
        initActionToolBar();
        initRealmInfo();
    }

    private void initRealmInfo() {
        // ContactsListActivity.openActivityContact puts these extras under the same keys.
        String contactDetailUuid = getIntent().getStringExtra("contact_detail_uuid");
        String siteUuid = getIntent().getStringExtra("site_uuid");
        realm = Realm.getDefaultInstance();
        site = realm.where(Site.class)
                .equalTo("uuid", siteUuid)
                .findFirst();
        // With no site the list searched is empty, so the edit branch below finds nothing and
        // shows the open error.
        RealmList<ContactDetail> listTemplate = site != null ? site.getContactDetails() : new RealmList<>();
        // The types must be loaded before either branch builds the spinner from them.
        findAllTypeItemSpinner();
        // Three cases: the create-new uuid builds a contact, any other uuid edits an existing one,
        // and no uuid at all shows an error dialog.
        if (contactDetailUuid != null && contactDetailUuid.equals(AppConstants.getCreateNewContactUuid())) {
            if(getSupportActionBar()!=null) {
                getSupportActionBar().setTitle(R.string.new_contact);
            }
            if(site != null){
                createSpinner();
                // The new contact is unmanaged; it reaches Realm only when saveContact calls
                // insertOrUpdate, so leaving without saving stores nothing.
                contactDetail = new ContactDetail();
                contactDetail.setUuid(UUID.randomUUID().toString());
                contactDetail.setSites(new RealmList<>(site));
                contactDetail.setContactDetailId(site.getId());
                contactDetail.setCreatedAt(new Date());
                // Prefill extras come only from an address-book pick; an absent extra leaves its
                // field blank.
                if (getIntent().getStringExtra("contact_detail_name") != null) {
                    editTextContactName.setText(getIntent().getStringExtra("contact_detail_name"));
                }
                if (getIntent().getStringExtra("contact_detail_phone") != null) {
                    editTextContactNumber.setText(getIntent().getStringExtra("contact_detail_phone"));
                }
                if (getIntent().getStringExtra("contact_detail_email") != null) {
                    editTextContactEmail.setText(getIntent().getStringExtra("contact_detail_email"));
                }
                if (getIntent().getStringExtra("contact_detail_company") != null) {
                    editTextContactCompanyName.setText(getIntent().getStringExtra("contact_detail_company"));
                }
            }else{
                alertDialog(getString(R.string.error),getString(R.string.wrong_create_contact));
            }
        } else if (contactDetailUuid != null) {
            if(getSupportActionBar()!=null) {
                getSupportActionBar().setTitle(R.string.edit_contact_big);
            }
            // Only contacts already linked to this site can be opened, and the first uuid match
            // wins.
            for (ContactDetail contactDetailItem : listTemplate) {
                if (contactDetailItem.getUuid().equals(contactDetailUuid)) {
                    contactDetail = contactDetailItem;
                    break;
                }
            }
            if (contactDetail != null) {
                // setUiElement builds the spinner, so showContactType can select a position only
                // after it.
                setUiElement();
                showContactType();
            } else {
                alertDialog(getString(R.string.error), getString(R.string.wrong_open_contact));
            }
        } else {
            alertDialog(getString(R.string.error), getString(R.string.contact_uuid_is_not_set));
        }
    }

    private void createUI(){
        actionBarToolBar = findViewById(R.id.toolbar_actionbar_simple_contact_add);
        editTextContactName = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_name_contact);
        editTextContactEmail = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_email_contact);
        editTextContactNumber = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_phone_number_contact);
        editTextContactCompanyName = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_company_name_contact);
        editTextContactDetailType = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_contact_detail_type);
        spinnerContactType = findViewById(com.ralmetor.safetysnapper5.R.id.spinner_type_contact);
    }

    private void setUiElement() {
        editTextContactName.setText(contactDetail.getName());
        editTextContactEmail.setText(contactDetail.getEmail());
        editTextContactNumber.setText(contactDetail.getCellphoneNumber());
        editTextContactCompanyName.setText(contactDetail.getCompanyName());
        editTextContactDetailType.setText(contactDetail.getSecondaryType());
        createSpinner();
    }

    /**
     * Called once per opening, from the create branch or from setUiElement, and binds the type
     * list to the spinner.
     */
    private void createSpinner(){

        AdapterContactDetailTypesSpinner adapterContactDetailTypesSpinner = new AdapterContactDetailTypesSpinner(this,R.layout.item_spinner_contact, contactDetailTypeList);
        spinnerContactType.setAdapter(adapterContactDetailTypesSpinner);

        spinnerContactType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard when the spinner is touched; returning false lets the spinner
                // still handle the touch and open its list.
                AndroidExtensionsKt.hideKeyboard(ContactDetailActivity.this, editTextContactName);
                return false;
            }
        });

        spinnerContactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into contactDetailTypeList because the adapter was
                // built from that list.
                final ContactDetailType contactDetailType = contactDetailTypeList.get(position);
                // Both the type id and the type name are stored; saveContact tests the name to
                // decide whether a type has been chosen.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        contactDetail.setContactDetailTypeId(contactDetailType.getContactDetailTypeId());
                        contactDetail.setContactDetailType(contactDetailType.getName());
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void findAllTypeItemSpinner() {
        contactDetailTypeList = realm.where(ContactDetailType.class).findAll();
    }

    /**
     * Scans from position 0 and selects the first type whose id equals the contact's; for types
     * with ids 4, 7, 9 and a contact type id 7 it selects position 1, and with no match the
     * spinner keeps its current row.
     */
    private void showContactType() {
        for(int position = 0; position < contactDetailTypeList.size(); position++) {
            ContactDetailType contactDetail = contactDetailTypeList.get(position);

            if(contactDetail.getContactDetailTypeId() == this.contactDetail.getContactDetailTypeId()) {
                spinnerContactType.setSelection(position);
                break;
            }
        }
    }

    private void initActionToolBar() {
        setSupportActionBar(actionBarToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow behaves like the back button.
        actionBarToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A save needs a found or built contact, a non-empty name and a type name set through the
     * spinner; otherwise a dialog explains what is missing and nothing is written.
     */
    private void saveContact() {
        if (contactDetail != null) {
            if (!(editTextContactName.getText().length() > 0) || contactDetail.getContactDetailType()==null) {
                alertDialog(getString(R.string.required_data_is_missing),
                        getString(R.string.please_select_contacts_type_and_set_its_name));
            } else {
                realm.executeTransaction(realm -> {
                    contactDetail.setName(editTextContactName.getText().toString());
                    contactDetail.setEmail(editTextContactEmail.getText().toString());
                    contactDetail.setCellphoneNumber(editTextContactNumber.getText().toString());
                    contactDetail.setCompanyName(editTextContactCompanyName.getText().toString());
                    contactDetail.setSecondaryType(editTextContactDetailType.getText().toString());
                    // Every save resets the uploaded flag to false and stamps updatedAt, whether
                    // the contact is new or edited.
                    contactDetail.setUploaded(false);
                    contactDetail.setUpdatedAt(new Date());
                    realm.insertOrUpdate(contactDetail);
                    // The site link is added only when absent, so saving an edited contact again
                    // doesn't list it twice on the site.
                    RealmList<ContactDetail> contactDetails = site.getContactDetails();
                    if (!contactDetails.contains(contactDetail)) {
                        contactDetails.add(contactDetail);
                        realm.insertOrUpdate(contactDetails);
                    }
                });
                // Finishing returns to the contacts list, whose onStart reloads the list.
                finish();
            }
        }
    }

    /**
     * Shows only a title and message with no buttons, and doesn't close the activity.
     */
    private void alertDialog(String title, String errorMessage) {
        AlertDialog builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(errorMessage)
                .create();
        builder.show();
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            // Releases the instance opened in initRealmInfo before the activity is torn down.
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the save item is handled here; every other item goes to the superclass and its
        // result is returned.
        if (id == com.ralmetor.safetysnapper5.R.id.button_save) {
            saveContact();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
