/*
 * Keeps one Realm for the screen's lifetime, opened in onCreate and closed in onDestroy; visit,
 * site and checklistItem are live objects of that Realm. onCreate finds the visit or finishes,
 * reuses or creates the item, then builds the form and hands the item to a PicturesManager, whose
 * permission and activity results this activity forwards. save writes the form into the item in
 * one transaction and remembers the category and section per site in SharedPrefs. Saved state
 * keeps the item uuid, the new-item flag and the picked date, so a recreated screen keeps working
 * on the same stored item.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.SharedPrefs;
import com.ralmetor.archisnapper5.data.models.Area;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.Check;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Remark;
import com.ralmetor.archisnapper5.data.models.RemarkTemplate;
import com.ralmetor.archisnapper5.data.models.Section;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.helpers.PicturesManager;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.views.adapters.AdapterAreaSpinner;
import com.ralmetor.archisnapper5.views.adapters.AdapterChecklistPicturesList;
import com.ralmetor.archisnapper5.views.adapters.AdapterRemarksList;
import com.ralmetor.archisnapper5.views.adapters.RecyclerTouchListener;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.archisnapper5.views.fragment.DatePickerFragment;
import com.ralmetor.archisnapper5.views.fragment.PhotoCommentDialogFragmentV2;

import io.realm.Realm;
import io.realm.RealmObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

/**
 * Creates or edits one observation (ChecklistItem) of a report: its text, category (or checklist
 * section), section of the site (Area), date and photos. A new observation is stored at once so
 * that photos can be attached to it; leaving without saving removes it again. A new observation
 * started from a plan carries its marker (marker_page / marker_x / marker_y / marker_doc_id).
 * Saving returns RESULT_OK with the observation's checklist_item_uuid.
 */
public class RemarkEditActivity extends BaseLegacyActivity implements
        AdapterChecklistPicturesList.OnItemChecklistPictureClickListener, DatePickerFragment.UpdateDateTextView {

    private Realm realm;
    private Visit visit;
    private Site site;
    private ChecklistItem checklistItem;
    /**
     * True when this screen created the item, kept across recreation; it decides whether back
     * deletes the item and whether a plan's last section is preselected.
     */
    private boolean isNewItem;

    private final PicturesManager managerPictures = new PicturesManager();
    private AdapterChecklistPicturesList picturesAdapter;
    private final List<String> categoryNames = new ArrayList<>();

    private EditText nameEditText;
    private Spinner categorySpinner;
    private Spinner areaSpinner;
    private TextView dateText;
    /**
     * Date chosen in the picker and not yet saved; null means the item's stored date is kept.
     */
    private Date pickedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.buildActivityComponent().inject(this);
        realm = Realm.getDefaultInstance();

        // Without the visit there is nothing to attach an item to, so the screen closes and the
        // return skips the rest of onCreate.
        visit = realm.where(Visit.class).equalTo("uuid", getIntent().getStringExtra("visit_uuid")).findFirst();
        if (visit == null) {
            Toast.makeText(this, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // CustomPDFActivity puts site_uuid as the site's int id, so the site is taken from the visit.
        site = visit.getSite();

        String checklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");
        // After recreation the saved uuid replaces the intent's, so a new item stored before
        // recreation is found again instead of a second one being created.
        if (savedInstanceState != null) {
            checklistItemUuid = savedInstanceState.getString("checklist_item_uuid");
            isNewItem = savedInstanceState.getBoolean("new_item");
            pickedDate = (Date) savedInstanceState.getSerializable("picked_date");
        }
        if (checklistItemUuid != null) {
            checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checklistItemUuid).findFirst();
        }
        // Also reached when a uuid was given but no item has it, which then gets a fresh item.
        if (checklistItem == null) {
            createChecklistItem();
        }

        setContentView(R.layout.activity_remark_edit);
        initViews();
        initPictures(savedInstanceState);
    }

    private void createChecklistItem() {
        isNewItem = true;
        Intent intent = getIntent();
        // The item is stored at once in a transaction; checklistItem becomes the managed copy
        // returned by copyToRealm, not the unmanaged object built here.
        realm.executeTransaction(r -> {
            ChecklistItem item = new ChecklistItem();
            item.setUuid(UUID.randomUUID().toString());
            item.setDate(new Date());
            item.setUpdatedAt(new Date());
            item.setVisit(visit);
            // Each marker value falls back to 0 when its extra is missing.
            if (intent.getBooleanExtra("NEW_OBSERVATION_FROM_PDF", false)) {
                item.setMarkerPage(intent.getIntExtra("marker_page", 0));
                item.setMarkerX(intent.getFloatExtra("marker_x", 0f));
                item.setMarkerY(intent.getFloatExtra("marker_y", 0f));
                item.setDocId(intent.getIntExtra("marker_doc_id", 0));
            }
            checklistItem = r.copyToRealm(item);
            visit.getChecklistItems().add(checklistItem);
        });
    }

    private void initViews() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        toolbar.setTitle(title != null ? title : getString(R.string.title_remark_create));
        // The toolbar takes Kotlin lambdas, so each Java lambda returns Unit.INSTANCE.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setToolbarButton(getString(R.string.button_save), () -> {
            save();
            return Unit.INSTANCE;
        });

        nameEditText = findViewById(R.id.edit_text_remark_name);
        nameEditText.setText(checklistItem.getName());

        categorySpinner = findViewById(R.id.spinner_remark_category);
        initCategorySpinner();

        areaSpinner = findViewById(R.id.spinner_remark_area);
        areaSpinner.setAdapter(new AdapterAreaSpinner(this, R.layout.item_spinner_area, site.getAreasR()));
        // Spinner positions are the area's index plus one; save undoes the shift.
        areaSpinner.setSelection(initialAreaPosition());

        dateText = findViewById(R.id.text_remark_date);
        // A picked date restored after recreation takes precedence over the stored one.
        showDate(pickedDate != null ? pickedDate : checklistItem.getDate());
        dateText.setOnClickListener(v -> {
            DatePickerFragment datePicker = new DatePickerFragment();
            // Passing this lets the picker report the chosen date through updateDateText.
            datePicker.setView(this);
            datePicker.show(getSupportFragmentManager(), DatePickerFragment.FRAGMENT_TAG);
        });

        initStandardTexts();
    }

    /**
     * The choices are the sections of the report's checklist, or every category for a report
     * without one; the category passed by the caller comes first, then the item's own, then the
     * one last chosen for this site.
     */
    private void initCategorySpinner() {
        // A checklist id above zero means the report uses a checklist; if that checklist is not
        // found, the list holds only the preferred name added below.
        if (visit.getChecklistId() > 0) {
            Checklist checklist = realm.where(Checklist.class).equalTo("id", visit.getChecklistId()).findFirst();
            if (checklist != null) {
                for (Section section : checklist.getSections().sort("position")) {
                    categoryNames.add(section.getName());
                }
            }
        } else {
            for (Category category : realm.where(Category.class).findAllSorted("position")) {
                categoryNames.add(category.getName());
            }
        }
        String categoryName = getIntent().getStringExtra("category_name");
        if (categoryName == null) categoryName = checklistItem.getCategoryName();
        if (categoryName == null) categoryName = SharedPrefs.INSTANCE.getLastSelectedCategory(this, site.getUuid());
        // A preferred name that is not among the choices is appended so the spinner can still show
        // it: with sections A and B and an item filed under C, the list becomes A, B, C and C is
        // selected.
        if (categoryName != null && !categoryName.isEmpty() && !categoryNames.contains(categoryName)) {
            categoryNames.add(categoryName);
        }
        categorySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.label_section, categoryNames));
        // When no preferred name is found the spinner keeps its default first entry.
        if (categoryNames.contains(categoryName)) {
            categorySpinner.setSelection(categoryNames.indexOf(categoryName));
        }
    }

    /**
     * Position 0 of AdapterAreaSpinner is "no section". A new observation placed on a plan takes
     * the section last chosen for this site when the "reuse section from plan" setting is on.
     */
    private int initialAreaPosition() {
        int areaId = checklistItem.getAreaId();
        String areaName = checklistItem.getAreaName();
        // Only a new item started from a plan and without an area of its own takes the site's last
        // section.
        if (isNewItem && areaName == null && getIntent().getBooleanExtra("NEW_OBSERVATION_FROM_PDF", false)
                && SharedPrefs.INSTANCE.isReuseSectionFromPlan(this)) {
            areaId = SharedPrefs.INSTANCE.getLastSelectedSectionId(this, site.getUuid());
            areaName = SharedPrefs.INSTANCE.getLastSelectedSectionName(this, site.getUuid());
        }
        for (int i = 0; i < site.getAreasR().size(); i++) {
            Area area = site.getAreasR().get(i);
            // The first area matching the id (when above zero) or the name wins: areaId 0 with
            // areaName "Hall" and the first Hall at index 2 returns position 3.
            if ((areaId > 0 && area.getId() == areaId) || (areaName != null && areaName.equals(area.getName()))) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The remarks of the item's check, then every remark template; a tap appends one to the text.
     */
    private void initStandardTexts() {
        final List<String> remarks = new ArrayList<>();
        // A check id above zero links the item to a check, whose remarks come before the
        // templates.
        if (checklistItem.getCheckId() > 0) {
            Check check = realm.where(Check.class).equalTo("id", checklistItem.getCheckId()).findFirst();
            if (check != null) {
                for (Remark remark : check.getRemarks()) remarks.add(remark.getName());
            }
        }
        for (RemarkTemplate template : realm.where(RemarkTemplate.class).findAll()) {
            remarks.add(template.getContent());
        }
        RecyclerView recycler = findViewById(R.id.recycler_remark_standard_texts);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        AdapterRemarksList adapter = new AdapterRemarksList();
        recycler.setAdapter(adapter);
        adapter.setList(remarks);
        // Tap positions index the remarks list built above, in the order the adapter was given.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(this, recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                String oldText = nameEditText.getText().toString();
                // Appends on a new line: text "Crack" and a tap on "Repair needed" give
                // "Crack\nRepair needed"; the cursor then moves to the end.
                nameEditText.setText(oldText.isEmpty() ? remarks.get(position) : oldText + "\n" + remarks.get(position));
                nameEditText.setSelection(nameEditText.getText().length());
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void initPictures(Bundle savedInstanceState) {
        // The manager gets the item and its uuid before any photo can be taken; onListUpdate gives
        // it a way to refresh this screen's picture list.
        managerPictures.isChecklistPicture = true;
        managerPictures.setContext(this);
        managerPictures.checklistItem = checklistItem;
        managerPictures.checklistItemUuid = checklistItem.getUuid();
        managerPictures.onListUpdate = this::updatePictureList;
        if (savedInstanceState != null) {
            // Restores the manager's own fields, written by onSaveActivityState in
            // onSaveInstanceState.
            managerPictures.onRestoreActivityState(savedInstanceState);
        }

        RecyclerView recycler = findViewById(R.id.recycler_remark_pictures);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        picturesAdapter = new AdapterChecklistPicturesList(this, isNewItem);
        recycler.setAdapter(picturesAdapter);
        updatePictureList();

        // Photo taking starts with the manager's permission check; a grant that arrives later
        // reaches initDialogNewPhoto through onRequestPermissionsResult.
        findViewById(R.id.button_remark_add_picture).setOnClickListener(v -> managerPictures.checkPermission());
    }

    public void updatePictureList() {
        // Skips when called before the adapter exists or after the item was deleted; the Realm
        // list is copied into a plain ArrayList for the adapter.
        if (picturesAdapter != null && RealmObject.isValid(checklistItem)) {
            picturesAdapter.setList(new ArrayList<>(checklistItem.getChecklistPictures()));
        }
    }

    private void showDate(Date date) {
        // Formats with the device's default locale and date style.
        dateText.setText(date == null ? "" : DateFormat.getDateInstance().format(date));
    }

    @Override
    public void updateDateText(Calendar c) {
        pickedDate = c.getTime();
        showDate(pickedDate);
    }

    private void save() {
        final String name = nameEditText.getText().toString().trim();
        int categoryPosition = categorySpinner.getSelectedItemPosition();
        // A selection outside the list keeps the item's current category, which may be null.
        final String categoryName = categoryPosition >= 0 && categoryPosition < categoryNames.size()
                ? categoryNames.get(categoryPosition) : checklistItem.getCategoryName();
        int areaPosition = areaSpinner.getSelectedItemPosition();
        // Position 0 means no section; any other position maps back to area index position - 1.
        final Area area = areaPosition > 0 ? site.getAreasR().get(areaPosition - 1) : null;

        // All form values go into the item in one transaction; a null pickedDate keeps the stored
        // date.
        realm.executeTransaction(r -> {
            checklistItem.setName(name);
            if (pickedDate != null) checklistItem.setDate(pickedDate);
            // A null category leaves the item's category as it was.
            if (categoryName != null) applyCategory(r, categoryName);
            checklistItem.setAreaId(area != null ? area.getId() : 0);
            checklistItem.setAreaName(area != null ? area.getName() : null);
            checklistItem.markAsUpdated(r);
        });
        // Written after the transaction and only for values actually chosen, so saving without a
        // section keeps the last one remembered for the site.
        if (categoryName != null) SharedPrefs.INSTANCE.setLastSelectedCategory(this, site.getUuid(), categoryName);
        if (area != null) SharedPrefs.INSTANCE.setLastSelectedSection(this, site.getUuid(), area.getId(), area.getName());

        Intent data = new Intent();
        data.putExtra("checklist_item_uuid", checklistItem.getUuid());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A checklist report files items under its sections, any other under a Category; both models
     * place the item after the others of the visit when its category changes.
     */
    private void applyCategory(Realm r, String categoryName) {
        // When the name matches no section or category, only the name is stored on the item, so a
        // name not backed by either model is still kept.
        if (visit.getChecklistId() > 0) {
            Checklist checklist = r.where(Checklist.class).equalTo("id", visit.getChecklistId()).findFirst();
            Section section = checklist == null ? null : checklist.getSections().where().equalTo("name", categoryName).findFirst();
            if (section != null) {
                // Re-placing only on a change keeps the item's order when the same category is
                // saved again.
                if (!categoryName.equals(checklistItem.getCategoryName())) checklistItem.updateSection(section);
                return;
            }
        } else {
            Category category = r.where(Category.class).equalTo("name", categoryName).findFirst();
            if (category != null) {
                if (!categoryName.equals(checklistItem.getCategoryName())) checklistItem.updateCategoryAndPosition(category);
                return;
            }
        }
        checklistItem.setCategoryName(categoryName);
    }

    /**
     * Leaving without saving keeps an existing observation as it was and removes a new one.
     */
    @Override
    public void onBackPressed() {
        // Pictures are deleted before the item; isValid skips an item that is already gone.
        if (isNewItem && RealmObject.isValid(checklistItem)) {
            realm.executeTransaction(r -> {
                checklistItem.getChecklistPictures().deleteAllFromRealm();
                RealmObject.deleteFromRealm(checklistItem);
            });
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onItemPictureClick(String uuid) {
        PhotoCommentDialogFragmentV2.newInstance(uuid).show(getSupportFragmentManager(), "picture_comment");
    }

    @Override
    public void onDownloadPictureClick(ChecklistPicture picture) {
        // Download and image taps open the same comment dialog as a picture tap, by uuid.
        onItemPictureClick(picture.getUuid());
    }

    @Override
    public void onItemImageClick(ChecklistPicture picture) {
        onItemPictureClick(picture.getUuid());
    }

    @Override
    public void onDeleteButtonClick(ChecklistPicture picture) {
        // The first button deletes through the manager; the second has no callback, so a click on
        // it only closes the dialog.
        new DialogCustom()
                .title(getString(R.string.this_will_delete_your_picture_are_you_sure))
                .firstButtonText(getString(R.string.delete))
                .firstButtonCallback(() -> {
                    managerPictures.deletePhotoInDB(picture);
                    return Unit.INSTANCE;
                })
                .secondButtonText(getString(R.string.cancel))
                .twoButtons()
                .isCancelable(true)
                .build(this)
                .show();
    }

    @Override
    public void onSketchButtonClick(ChecklistPicture picture) {
        // Sketching needs the image file on disk; a missing file only shows a message.
        if (picture.getFile() == null || !picture.getFile().exists()) {
            showDialogTitle(R.string.could_not_find_file_for_sketching_please_try_again);
        } else {
            managerPictures.currentPicture = picture;
            managerPictures.startSketchActivity(picture.getFile().toString(), picture.getThumbnailFile().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the manager with its request code, unfiltered.
        managerPictures.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of the manager's request counts; a denial does nothing here.
        if (requestCode == PicturesManager.PERMISSION_REQUEST_DIALOG && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            managerPictures.initDialogNewPhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        managerPictures.onSaveActivityState(outState);
        // An item deleted by back has no uuid saved, so a recreation creates a fresh one.
        if (checklistItem != null && RealmObject.isValid(checklistItem)) {
            outState.putString("checklist_item_uuid", checklistItem.getUuid());
            outState.putBoolean("new_item", isNewItem);
            outState.putSerializable("picked_date", pickedDate);
        }
    }

    @Override
    protected void onDestroy() {
        // After closing, the live objects held in fields can no longer be read.
        if (realm != null && !realm.isClosed()) realm.close();
        super.onDestroy();
    }
}
