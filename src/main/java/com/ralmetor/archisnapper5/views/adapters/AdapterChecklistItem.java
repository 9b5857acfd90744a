package com.ralmetor.archisnapper5.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.Area;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Section;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.helpers.StatusCheckedChangeListener;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity;
import com.ralmetor.archisnapper5.views.activities.ReportEditActivity;
import com.ralmetor.archisnapper5.views.decorations.SectionHeaderDecoration;
import com.ralmetor.archisnapper5.views.viewholders.ReportCategorySectionItem;
import com.ralmetor.archisnapper5.views.viewholders.ReportContactItem;
import com.ralmetor.archisnapper5.views.viewholders.ReportFooter;
import com.ralmetor.archisnapper5.views.viewholders.ReportItemHeader;
import com.ralmetor.archisnapper5.views.viewholders.ReportItemViewHolderK;
import com.ralmetor.archisnapper5.views.viewholders.ReportPhoto;
import com.ralmetor.archisnapper5.views.viewholders.ReportPhotoHeader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Mixes several model types in one adapter: the int view-type constants below decide which holder
 * class each position gets, and every bind method casts both the holder and the list element to
 * match that type.
 */
public class AdapterChecklistItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionHeaderDecoration.StickyHeaderInterface {

    /**
     * View types for remark rows, chosen from the class of the element in the filtered remark
     * list; CATEGORY and SECTION share one layout and one bind method.
     */
    private final int CATEGORY = 100;
    private final int SECTION = 101;
    private final int ITEM = 102;

    /**
     * View types for the fixed report rows; REPORT_TITLE, HEADER_CONTACTS and HEADER_REMARKS all
     * inflate item_report_header into a ReportItemHeader, and only the view type tells the bind
     * step which role the row plays.
     */
    private final int REPORT_TITLE = 0;
    private final int HEADER_PICTURES = 10;
    private final int PICTURE = 11;

    private final int HEADER_CONTACTS = 20;
    private final int CONTACT = 22;

    private final int HEADER_REMARKS = 30;
    private final int FOOTER = 40;

    /**
     * Set by refreshCounts from the site's document list; decides whether the locate button shows
     * on full item rows.
     */
    private boolean siteHasDocuments;

    private boolean siteHasAreas;
    /**
     * Visibility constant for the area button on item rows; until refreshCounts runs it holds the
     * int default 0, which is the value of View.VISIBLE.
     */
    private int areasVisibility;
    private boolean isRemarksAlreadyHiddenForSS;

    /**
     * contactsList and imagesList may stay null, in which case getItemCount and the position
     * helpers treat their block as empty and contribute no rows.
     */
    private List<Object> contactsList;
    private List<Object> imagesList;
    /**
     * Unfiltered remark rows mixing Category, Section and ChecklistItem objects, as supplied by
     * the caller; any other element type maps to view type -1.
     */
    private List<Object> checklistItemList;

    private Visit visit;

    /**
     * Names of collapsed categories and sections; remarksCount drops every ChecklistItem whose
     * getCategoryName() is in this list, while the header rows themselves stay visible.
     */
    private ArrayList<String> hiddenCategories = new ArrayList<>();
    private ReportEditActivity activity;
    /**
     * Derived copy of checklistItemList without collapsed items; rebuilt in remarksCount, and the
     * list read by getItemViewType, the item and category bind methods and the sticky-header
     * callbacks.
     */
    private List<Object> filteredChecklistItemList;

    /**
     * When true the adapter shows only the remarks header at position 0 and the remark rows from
     * position 1, with no title, pictures, contacts or footer rows.
     */
    public boolean observationsMode = false;
    /**
     * RecyclerView instance that helps us to scroll to the clicked view
     * */
    public RecyclerView recyclerView;

    private static final String DATE_FORMAT = "dd MMM yyyy";

    /**
     * Collapse flags read by getItemCount and the position helpers; changing hideImages or
     * hideContacts shifts the position of every later block, which is why each toggle is followed
     * by notifyDataSetChanged.
     */
    private boolean hideAll = false;
    private boolean hideContacts = false;
    private boolean hideImages = false;
    /**
     * Hides the status editor and the header parts of the picture rows; toggled together with
     * hideImages from the title row.
     */
    private boolean hideStatusTitle = false;

    private OnItemCheckListClickListener mOnItemCheckListClickListener;
    private AdapterScrollPictures.OnPictureClickListener pictureClickListener;

    private Site site;
    private Realm realm;

    private boolean filterActive = false;

    /**
     * Watcher currently attached to the status edit text, kept so the next bind of the title row
     * can detach it before attaching a new one.
     */
    private TextWatcher statusWatcher;

    /**
     * Stores the collaborators only; contacts and images arrive later through their setters, and
     * refreshCounts is not run here, so updateLists must be called before the site-dependent flags
     * hold real values.
     */
    public AdapterChecklistItem(ReportEditActivity activity, Site site, Visit visit, List<Object> list, Realm realm, OnItemCheckListClickListener onItemCheckListClickListenerV2, AdapterScrollPictures.OnPictureClickListener pictureClickListener) {
        this.checklistItemList = list;
        this.site = site;
        this.visit = visit;
        this.activity = activity;
        this.mOnItemCheckListClickListener = onItemCheckListClickListenerV2;
        this.pictureClickListener = pictureClickListener;
        this.realm = realm;
    }

    /**
     * Replaces the source list only; the filtered list and the screen change on the next
     * getItemCount and notify, for example through updateLists.
     */
    public void setChecklistItemsList(List<Object> list) {
        this.checklistItemList = list;
    }

    public void setPictureClickListener(AdapterScrollPictures.OnPictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }

    public void setContactsList(List<Object> list) {
        this.contactsList = list;
    }

    public void setImagesList(List<Object> list) {
        this.imagesList = list;
    }

    /**
     * Recomputes the site flags and redraws every row; call it after changing any of the lists or
     * the site's documents or areas.
     */
    public void updateLists() {
        refreshCounts();
        notifyDataSetChanged();
    }

    /**
     * Example: a site with two areas and no documents gives siteHasAreas true, areasVisibility
     * VISIBLE and siteHasDocuments false.
     */
    private void refreshCounts() {
        siteHasDocuments = site.getDocsR().size() != 0;
        siteHasAreas = site.getAreasR().size() != 0;
        if (siteHasAreas) {
            areasVisibility = View.VISIBLE;
        } else {
            areasVisibility = View.GONE;
        }
    }

    /**
     * Logs every checklist item with its date and update time, then sorts checklistItemList in
     * place.
     */
    private void sortList() {
        for (int i = 0; i < checklistItemList.size(); i++) {
            Object o = checklistItemList.get(i);
            if (o != null && o instanceof ChecklistItem) {
                ChecklistItem item = (ChecklistItem) o;
                Timber.d("fatal -> checklistItemList -> sortList -> item name = " + item.getName() + ", date = " + item.getDate() + ", getUpdatedAt = " + item.getUpdatedAt());
            }
        }
        // The comparator orders two items only when they share a category name, first by category
        // position and then by name; every other pair, including any pair involving a Category or
        // Section object, compares as equal.
        Collections.sort(checklistItemList, (o1, o2) -> {
            if (o1 instanceof ChecklistItem && o2 instanceof ChecklistItem) {
                ChecklistItem l1 = (ChecklistItem)o1;
                ChecklistItem l2 = (ChecklistItem)o2;
                if (l1.getCategoryName().equals(l2.getCategoryName())) {
                    int categoryDiff = l1.getCategoryPosition() - l2.getCategoryPosition();
                    if (categoryDiff == 0) {
                        return l1.getName().compareTo(l2.getName());
                    } else {
                        return categoryDiff;
                    }
                }
            }

            return 0;
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;

        if (i == REPORT_TITLE) {
            view = inflater.inflate(R.layout.item_report_header, viewGroup, false);
            viewHolder = new ReportItemHeader(view);
        } else if (i == HEADER_PICTURES) {
            view = inflater.inflate(R.layout.item_report_header_satus_pictures, viewGroup, false);
            viewHolder = new ReportPhotoHeader(view);
        } else if (i == PICTURE) {
            view = inflater.inflate(R.layout.item_report_satus_pictures, viewGroup, false);
            viewHolder = new ReportPhoto(view);
        } else if (i == HEADER_CONTACTS) {
            view = inflater.inflate(R.layout.item_report_header, viewGroup, false);
            viewHolder = new ReportItemHeader(view);
        } else if (i == CONTACT) {
            view = inflater.inflate(R.layout.item_contact_section, viewGroup, false);
            viewHolder = new ReportContactItem(view);
        } else if (i == HEADER_REMARKS) {
            view = inflater.inflate(R.layout.item_report_header, viewGroup, false);
            viewHolder = new ReportItemHeader(view);
        } else if (i == FOOTER) {
            view = inflater.inflate(R.layout.item_report_footer, viewGroup, false);
            viewHolder = new ReportFooter(view);
        } else if (i == ITEM) {
            view = inflater.inflate(R.layout.cell_checklistitem_v2, viewGroup, false);
            viewHolder = new ReportItemViewHolderK(view);
        }
        else if (i == CATEGORY || i == SECTION) {
            view = inflater.inflate(R.layout.item_category_section, viewGroup, false);
            viewHolder = new ReportCategorySectionItem(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == ITEM) {
            configureViewHolderItem((ReportItemViewHolderK) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == CATEGORY || viewHolder.getItemViewType() == SECTION) {
            configureViewHolderCategory((ReportCategorySectionItem) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == CONTACT) {
            configureViewHolderContact((ReportContactItem) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == PICTURE) {
            configureViewHolderImage((ReportPhoto) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == REPORT_TITLE) {
            configureViewHolderStatusTitle((ReportItemHeader) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == HEADER_PICTURES) {
            configureViewHolderImagesHeader((ReportPhotoHeader) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == HEADER_CONTACTS) {
            configureViewHolderContactsHeader((ReportItemHeader) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == HEADER_REMARKS) {
            configureViewHolderRemarksHeader((ReportItemHeader) viewHolder, position);
        }
        else if (viewHolder.getItemViewType() == FOOTER) {
            configureViewHolderFooter((ReportFooter) viewHolder, position);
        }
    }

    /**
     * Rebuilds filteredChecklistItemList and returns its size; it runs on every getItemCount, so a
     * change to hiddenCategories or checklistItemList takes effect on the next count and notify.
     */
    private int remarksCount() {
        if (checklistItemList == null) {
            return 0;
        }

        int count = 0;

        // Any exception while filtering is printed and the method returns 0, leaving whatever part
        // of the filtered list had been built.
        try {
            filteredChecklistItemList = new ArrayList<>();
            for (int i = 0; i < checklistItemList.size(); i++) {
                boolean isCategory = checklistItemList.get(i) instanceof Category;
                boolean isSection = checklistItemList.get(i) instanceof Section;
                boolean isItem = checklistItemList.get(i) instanceof ChecklistItem && !isCategory && !isSection;
                // Items are kept unless their category name is collapsed; headers and any other
                // elements always pass through, so a collapsed category still shows its header
                // row.
                if (isItem) {
                    ChecklistItem item = (ChecklistItem) checklistItemList.get(i);
                    if (!hiddenCategories.contains(item.getCategoryName())) {
                        filteredChecklistItemList.add(item);
                    }
                } else {
                    filteredChecklistItemList.add(checklistItemList.get(i));
                }
            }
            count = filteredChecklistItemList.size();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public int getItemCount() {
        if (observationsMode) {
            // Observations mode counts one remarks header plus the filtered rows, with no footer.
            return remarksCount() + 1;
        }

        // Five fixed rows: title, pictures header, contacts header, remarks header and footer.
        int count = 5;
        if (imagesList != null && !hideImages) {
            count += imagesList.size();
        }
        if (contactsList != null && !hideContacts) {
            count += contactsList.size();
        }

        count += remarksCount();

        return count;
    }

    /**
     * Subtracts the position of the first contact row, that is the title and pictures header (2),
     * the visible pictures and the contacts header (1); with 3 images the first contact sits at 6
     * and maps to index 0.
     */
    private int contactPositionForGlobalPosition(int position) {
        int index = 2;

        if (imagesList != null && !hideImages) {
            index += imagesList.size();
        }
        index += 1;

        return position - index;
    }

    /**
     * Picture rows start right after the title and the pictures header, so position 2 maps to
     * index 0.
     */
    private int imagePositionForGlobalPosition(int position) {
        return position - 2;
    }

    /**
     * Returns an index into filteredChecklistItemList; positions above the remark block give a
     * negative index.
     */
    private int remarkPositionForGlobalPosition(int position) {
        if (observationsMode) {
            return position - 1;
        }

        // The first remark row is title plus pictures header (2), pictures, contacts header (1),
        // contacts and remarks header (1); with 3 images and 2 contacts that is 9, so position 9
        // maps to index 0.
        int index = 2;

        if (imagesList != null && !hideImages) {
            index += imagesList.size();
        }
        index += 1;
        if (contactsList != null && !hideContacts) {
            index += contactsList.size();
        }
        index += 1;

        return position - index;
    }

    /**
     * Maps an index in a remark list to CATEGORY, ITEM or SECTION by element class; indexes past
     * the end and unknown elements give -1, which configureViewHolderItem uses to detect the last
     * row.
     */
    private int getItemViewTypeForRemark(int position, boolean filtered) {
        List<Object> list =  filtered ? filteredChecklistItemList : checklistItemList;
        if (list.size() <= position) {
            return -1;
        }

        if (list.get(position) instanceof Category) {
            return CATEGORY;
        } else if (list.get(position) instanceof ChecklistItem) {
            return ITEM;
        } else if (list.get(position) instanceof Section) {
            return SECTION;
        }

        return -1;
    }

    /**
     * Returns the type of view according to provided position.
     * */
    private int getItemViewTypeCustom(int position, boolean filtered) {
        // Block boundaries are recomputed on every call from the same flags and sizes that
        // getItemCount uses, so both agree while nothing changes between the calls.
        if (observationsMode) {
            if (position == 0) {
                return HEADER_REMARKS;
            }
            return getItemViewTypeForRemark(position - 1, filtered);
        }

        if (position == 0) {
            return REPORT_TITLE;
        }

        // Example with 3 images, 2 contacts and 4 remark rows: lastPicture 4, contactsHeader 5,
        // lastContact 7, remarksHeader 8, lastRemark 12 and footer 13.
        int lastPicture = 1;
        if (imagesList != null && !hideImages) {
            lastPicture += imagesList.size();
        }
        int contactsHeader = lastPicture + 1;
        int lastContact = contactsHeader;
        if (contactsList != null && !hideContacts) {
            lastContact += contactsList.size();
        }
        int remarksHeader = lastContact + 1;
        List<Object> list = filtered ? filteredChecklistItemList : checklistItemList;
        int lastRemark = remarksHeader;
        if (list != null) {
            lastRemark += list.size();
        }
        int footer = lastRemark + 1;

        if (1 == position) {
            return HEADER_PICTURES;
        } else if (1 < position && position <= lastPicture) {
            return PICTURE;
        } else if (contactsHeader == position) {
            return HEADER_CONTACTS;
        } else if (contactsHeader < position && position <= lastContact) {
            return CONTACT;
        } else if (remarksHeader == position) {
            return HEADER_REMARKS;
        } else if (remarksHeader < position && position <= lastRemark) {
            // Remark rows are offset by the remarks header, so position remarksHeader + 1 is list
            // index 0.
            return getItemViewTypeForRemark(position - (remarksHeader + 1), filtered);
        } else if (footer == position) {
            return FOOTER;
        }
        // Positions beyond the footer fall through to -1.
        return -1;
    }

    /**
     * Collapsing fills a fresh hiddenCategories list with every category and section name;
     * expanding just clears it, so categories collapsed one by one are reopened as well.
     */
    private void hideAllCategories(boolean hide) {
        hiddenCategories = new ArrayList<>();
        hideAll = hide;
        if (hide) {
            for (int i = 0; i < checklistItemList.size(); i++) {
                boolean isCategory = checklistItemList.get(i) instanceof Category;
                boolean isSection = checklistItemList.get(i) instanceof Section;
                boolean isItem = checklistItemList.get(i) instanceof ChecklistItem;
                // Only header objects contribute names; item rows are skipped.
                if (isSection && !isItem && !isCategory) {
                    Section section = (Section) checklistItemList.get(i);
                    hiddenCategories.add(section.getName());
                } else if (isCategory && !isItem && !isSection) {
                    Category category = (Category) checklistItemList.get(i);
                    hiddenCategories.add(category.getName());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeCustom(position, true);
    }

    /**
     * Binds a contact of the site to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderContact(final ReportContactItem vh1, int position) {
        // The contact is highlighted with its check image when at least one VisitContactDetail row
        // links its uuid to the current visit; with no such row it gets the grey background and
        // the check image is hidden.
        int index = contactPositionForGlobalPosition(position);
        final ContactDetail contactDetail = (ContactDetail) contactsList.get(index);

        vh1.getTextName().setText(contactDetail.getName());
        vh1.getTextPosition().setText(contactDetail.getJobDescription());
        long count = realm.where(VisitContactDetail.class).equalTo("visitUuid", visit.getUuid()).equalTo("contactDetailUuid", contactDetail.getUuid()).count();
        if (count == 0) {
            vh1.itemView.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.color_grey_background));
            vh1.getSelectedImage().setVisibility(View.GONE);
        } else {
            vh1.itemView.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.color_background_check_contact));
            vh1.getSelectedImage().setVisibility(View.VISIBLE);
        }

        // Passes the contact uuid, not its name, to onItemContactClick.
        vh1.itemView.setOnClickListener(v -> mOnItemCheckListClickListener.onItemContactClick(contactDetail.getUuid()));
    }

    /**
     * Binds a visit picture to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderImage(final ReportPhoto vh1, int position) {
        // The header part of each picture row follows the collapsed state of the status title.
        vh1.setHeaderVisibility(!hideStatusTitle);
        int index = imagePositionForGlobalPosition(position);
        final VisitPicture contactDetail = (VisitPicture) imagesList.get(index);

        // Shows the last update date, or the creation date for a picture never updated;
        // dateToSimpleString turns a null date into an empty label.
        Date date = contactDetail.getUpdatedAt() == null ? contactDetail.getCreatedAt() : contactDetail.getUpdatedAt();
        String imageDate = dateToSimpleString(date);
        vh1.getText().setText(imageDate);
        // Pictures without a thumbnail get the placeholder drawable, which also replaces any
        // bitmap left from the row's previous picture.
        Bitmap bitmap = contactDetail.getThumbnail();
        if (bitmap != null) {
            vh1.getImage().setImageBitmap(bitmap);
        } else {
            vh1.getImage().setImageResource(R.drawable.ic_placeholder_png);
        }

        vh1.itemView.setOnClickListener(v -> mOnItemCheckListClickListener.onItemPictureClick(contactDetail));
        vh1.getButtonDelete().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedDeleteButton(contactDetail));
        vh1.getButtonSketch().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedSketchButton(contactDetail));

        // Sketch and delete are offered only for pictures stored as local files.
        int buttonVisibility = View.VISIBLE;
        if (!contactDetail.isLocalFile()) {
            buttonVisibility = View.GONE;
        }
        vh1.getButtonSketch().setVisibility(buttonVisibility);
        vh1.getButtonDelete().setVisibility(buttonVisibility);
    }

    /**
     * Binds the visit status header to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderStatusTitle(final ReportItemHeader vh1, int position) {

        // The status field starts non-focusable so binding does not pull focus or open the
        // keyboard; the first touch makes it focusable in touch mode, and returning false lets the
        // touch continue to the edit text's own handling.
        vh1.getEditTextProject().clearFocus();
        vh1.getEditTextProject().setFocusable(false);
        vh1.getEditTextProject().setOnTouchListener((view, motionEvent) -> {
            vh1.getEditTextProject().setFocusableInTouchMode(true);
            return false;
        });
        // Moves focus to the list itself; recyclerView must be assigned by the owner before this
        // row binds.
        recyclerView.requestFocus();

        if (visit != null) {
            vh1.getEditTextProject().setText(visit.getStatus());
        }
        String status = App.getAppContext().getResources().getString(R.string.status_tab_label);
        vh1.getTitleText().setText(status);

        // Editor visibility and the arrow direction follow hideStatusTitle.
        if (hideStatusTitle) {
            vh1.visibilityProjectLayout(false);
            vh1.setDownArrowActive();
        } else {
            vh1.visibilityProjectLayout(true);
            vh1.setUpArrowActive();
        }

        vh1.getWeatherButton().setOnClickListener(view ->  {
            Timber.i("--- onClickWeather setOnClickListener");
            mOnItemCheckListClickListener.inClickWeather();
        });
        // Flips the status title and the picture block together; because the pictures header also
        // toggles hideImages alone, each flag flips relative to its own current value. Collapsing
        // closes the keyboard, and the list returns to the top.
        vh1.getButtonLayout().setOnClickListener(v -> {
            hideStatusTitle = !hideStatusTitle;
            hideImages = !hideImages;
            notifyDataSetChanged();

            if (hideStatusTitle) {
                hideKeyboardFrom(vh1.itemView);
            }
            recyclerView.scrollToPosition(0);
        });
        // Removing the watcher from the previous bind keeps the edit text from collecting watchers
        // and reporting each change more than once.
        if (statusWatcher != null) {
            vh1.getEditTextProject().removeTextChangedListener(statusWatcher);
        }
        statusWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change forwards the full current text of the field to onStatusChanged.
                if (charSequence != null) {
                    mOnItemCheckListClickListener.onStatusChanged(charSequence.toString());
                } else {
                    mOnItemCheckListClickListener.onStatusChanged(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        vh1.getEditTextProject().addTextChangedListener(statusWatcher);

    }

    /**
     * Hides the soft keyboard using the window token of any view attached to the window; does
     * nothing if the input method service is unavailable.
     */
    public static void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Binds the visit pictures header to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderImagesHeader(final ReportPhotoHeader vh1, int position) {
        // The header part follows the status title's collapsed state, and both buttons hand
        // picture capture or picking to the listener.
        vh1.setHeaderVisibility(!hideStatusTitle);
        vh1.getButtonPhoto().setOnClickListener(v -> mOnItemCheckListClickListener.addVisitPictureTappedCamera());
        vh1.getButtonMore().setOnClickListener(v -> mOnItemCheckListClickListener.addVisitPictureTapped());

        // The empty-state layout shows only when the picture block and the status title are both
        // expanded and there are no pictures.
        if (hideImages) {
            vh1.getEmptyLayout().setVisibility(View.GONE);
        } else {
            boolean noImages = imagesList == null || imagesList.size() <= 0;
            vh1.getEmptyLayout().setVisibility(noImages && !hideStatusTitle ? View.VISIBLE : View.GONE);
        }

        // Toggling hideImages adds or removes all picture rows and shifts every later position,
        // hence the full refresh.
        vh1.getButtonLayout().setOnClickListener(v -> {
            hideImages = !hideImages;
            notifyDataSetChanged();
        });
    }

    /**
     * Binds the contacts header to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderContactsHeader(final ReportItemHeader vh1, int position) {
        // The description reads the indicate-who-is-present message when contacts exist and the
        // empty string resource otherwise.
        boolean noContacts = contactsList == null || contactsList.size() <= 0;
        int indicateMessageId = noContacts ? R.string.empty : R.string.indicate_who_is_present;
        vh1.getTextContactDescription().setText(indicateMessageId);

        vh1.getTitleText().setText(R.string.people_present_tab_label);

        String people_present_tab_label = App.getAppContext().getResources().getString(R.string.people_present_tab_label);
        // When collapsed the description hides and the arrow points down.
        if (hideContacts) {
            vh1.visibilityContactsDescriptionText(false);
            vh1.setDownArrowActive();
        } else {
            vh1.visibilityContactsDescriptionText(true);
            vh1.setUpArrowActive();
        }

        // A tap anywhere on the row toggles the contact block.
        vh1.itemView.setOnClickListener(v -> {
            hideContacts = !hideContacts;
            notifyDataSetChanged();
        });
    }

    /**
     * Binds the remarks header to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderRemarksHeader(final ReportItemHeader vh1, int position) {
        // This checks whether the remark source list has any rows; when it is empty the
        // description area is shown with the empty string resource.
        boolean hasContacs = checklistItemList != null && checklistItemList.size() > 0;
        vh1.visibilityObservationButtons(true);
        // The filter label comes from a static field on ReportEditActivity; filterActive only
        // picks the button color.
        vh1.getButtonFilter().setText(ReportEditActivity.filterText);

        if (filterActive) {
            vh1.getButtonFilter().setYellowColor();
        } else {
            vh1.getButtonFilter().setBlueColor();
        }

        if (hasContacs) {
            vh1.visibilityContactsDescriptionText(false);
        } else {
            vh1.visibilityContactsDescriptionText(true);
            vh1.getTextContactDescription().setText(R.string.empty);
        }

        // Observations title when the visit is always editable or was not created from a
        // checklist, checklist title otherwise.
        int string = visit.isAlwaysEditable() || !visit.from_checklist() ? R.string.checklist_tab_label_observations : R.string.checklist_tab_label_checklist;

        vh1.getTitleText().setText(string);
        // Collapses or expands all categories, then sets the arrow from the new hideAll value.
        vh1.getButtonLayout().setOnClickListener(v -> {
            onReportRemarksHeaderClick();
            if (isHideAll()) {
                vh1.setDownArrowActive();
            } else {
                vh1.setUpArrowActive();
            }
        });
        vh1.getButtonPdf().setOnClickListener(v -> mOnItemCheckListClickListener.onPDFButtonTapped());
    }

    /**
     * Affects only the filter button color, which is applied the next time the remarks header
     * binds.
     */
    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    /**
     * Inverts hideAll: the first tap collapses every category and section, the next clears all
     * collapsed names.
     */
    public void onReportRemarksHeaderClick() {
        hideAllCategories(!isHideAll());
    }

    /**
     * Callbacks the host screen implements for each user action the adapter does not handle
     * itself; the adapter calls them from click, text-change and header listeners.
     */
    public interface OnItemCheckListClickListener {
        void onLongClickedItemView(ChecklistItem item);
        void onNameClickItemView(ChecklistItem item);
        void onClickedAssignees(ChecklistItem item);
        void onClickedCheckListBrowsePhotos(ChecklistItem item);
        void onClickedCheckListAddPhoto(ChecklistItem item);
        void onClickedCheckListBrowseDescription(ChecklistItem item);
        void onClickedCheckListAddDescription(ChecklistItem item);
        void onLocatePDF(ChecklistItem item);
        void onAddArea(ChecklistItem item, int position);
        void onAddChecklistLocations(ChecklistItem item);
        void onPDFButtonTapped();
        void onItemPictureClick(VisitPicture picture);
        void onClickedDeleteButton(VisitPicture picture);
        void onClickedSketchButton(VisitPicture picture);
        /**
         * Receives the contact uuid.
         */
        void onItemContactClick(String contactName);
        void addVisitPictureTapped();
        void addVisitPictureTappedCamera();
        void onStatusChanged(String status);
        void onCallPhone(String number);
        void onFooterSaveButtonTapped();
        void inClickWeather();
    }

    /**
     * Formats with English month names and a 12-hour clock in the pattern MMM d, yyyy. hh:mm aaa.
     */
    private String dateToString (Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy. hh:mm aaa", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Day.month.year with two-digit day and month and English locale; a null date gives an empty
     * string.
     */
    private String dateToSimpleString (Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Builds the count suffix shown after labels, e.g. 3 becomes " (3)".
     */
    private String addCount(int count) {
        return " " + "(" + count + ")";
    }

    /**
     * Binds a checklist item to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderItem(final ReportItemViewHolderK vhItem, final int position) {
        // Index into the filtered list, the same list getItemViewType used to choose ITEM for this
        // position.
        int index = remarkPositionForGlobalPosition(position);
        final ChecklistItem currentChecklistItem = (ChecklistItem)filteredChecklistItemList.get(index);

        // Closes any area dialog left open from the row's previous item.
        vhItem.getAreaSpinner().hideDialog();

        if (currentChecklistItem != null) {
            Context context = vhItem.getResponsiblesBadge().getContext();
            vhItem.getItemName().setText(currentChecklistItem.getName());
            if (currentChecklistItem.getDate() != null) {
                // Uses the dd MMM yyyy pattern with the device's default locale.
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                vhItem.getTextData().setVisibility(View.VISIBLE);
                vhItem.getTextData().setText(format.format(currentChecklistItem.getDate()));
            } else {
                vhItem.getTextData().setVisibility(View.GONE);
            }

            if (currentChecklistItem.getFirstSeenLabel() != null && !currentChecklistItem.getFirstSeenLabel().isEmpty()) {
                vhItem.getItemExtraInfo().setVisibility(View.VISIBLE);
                String label = currentChecklistItem.getFirstSeenLabel();
                vhItem.getItemExtraInfo().setText(label);
                // Labels longer than two characters get the rounded background and shorter ones
                // the oval, so "12" is oval and "New" is rounded.
                int dr = label.length() > 2 ? R.drawable.bg_text_blue_round : R.drawable.bg_text_blue_oval;
                vhItem.getItemExtraInfo().setBackgroundDrawable(ContextCompat.getDrawable(context, dr));
            } else {
                vhItem.getItemExtraInfo().setVisibility(View.GONE);
            }

            vhItem.getMoreButton().setOnClickListener(v -> mOnItemCheckListClickListener.onLongClickedItemView(currentChecklistItem));
            vhItem.getItemName().setOnClickListener(v -> mOnItemCheckListClickListener.onNameClickItemView(currentChecklistItem));

            // The separator under a row shows only when the next filtered row is also an item, so
            // it disappears before a category or section header and after the last row.
            boolean hasNextItem = getItemViewTypeForRemark(index + 1, true) == ITEM;
            vhItem.getBottomLine().setVisibility(hasNextItem ? View.VISIBLE : View.INVISIBLE);

            String status = currentChecklistItem.getStatus();
            Timber.d("fatal -> status = " + status);

            if (status == null) {
                status = "";
            }
            // Compact mode shows only the status-based compact layout and returns, so the counts,
            // pictures, locations, status buttons and area handlers below are not bound; the name
            // and more-button listeners above are already set.
            if (ManagerSharedPreferences.isCompactFilter()) {
                vhItem.setCompactView(status);
                return;
            }
            vhItem.setFullView();

            // Note and picture counts come from the item's own lists and are shown as a count
            // suffix from addCount.
            int noteCount = currentChecklistItem.getChecklistNotes().size();
            vhItem.getDescriptionText().setText(context.getString(R.string.checklist_item_notes_) + addCount(noteCount));

            int photoCount = currentChecklistItem.getChecklistPictures().size();
            vhItem.getPhotosText().setText(context.getString(R.string.checklist_item_pictures_) + addCount(photoCount));

            // Responsibles are counted with a Realm query on the item's responsibles filtered by
            // the item's uuid.
            int responsibleCount = currentChecklistItem.getResponsibles().where().equalTo("checklistItemUuid", currentChecklistItem.getUuid()).findAll().size();
            String responsiblesText = context.getString(R.string.checklist_item_responsibles_) + addCount(responsibleCount);
            vhItem.getResponsiblesBadge().setText(responsiblesText);

            vhItem.setPhotoVisibility(photoCount > 0);
            // A new horizontal layout manager and picture adapter are created for the inner list
            // on each bind, showing the item's pictures newest first by createdAt.
            if (photoCount > 0) {
                RecyclerView recyclerView = vhItem.getRecyclerInnerLayout();
                LinearLayoutManager layoutManager = new LinearLayoutManager(vhItem.getItemName().getContext(), LinearLayoutManager.HORIZONTAL, false);

                recyclerView.setLayoutManager(layoutManager);

                AdapterScrollPictures adapterScrollPictures = new AdapterScrollPictures(currentChecklistItem.getChecklistPictures().sort("createdAt", Sort.DESCENDING), pictureClickListener);
                recyclerView.setAdapter(adapterScrollPictures);
            }

            // Locate is offered only when the site has documents, as last computed by
            // refreshCounts.
            if (!siteHasDocuments) {
                vhItem.getLocateButton().setVisibility(View.GONE);
            } else {
                vhItem.getLocateButton().setVisibility(View.VISIBLE);
            }

            vhItem.getAreaButton().setVisibility(areasVisibility);

            vhItem.setDescriptionVisibility(noteCount > 0);
            // Example with 2 notes and 3 text views: view 0 shows note 1, view 1 shows note 0 and
            // view 2 is hidden; with more notes than text views, the oldest notes are not shown.
            if (noteCount > 0) {
                // Newest notes first, one per text view
                int count = currentChecklistItem.getChecklistNotes().size() - 1;
                for (int textViewIndex = 0; textViewIndex < vhItem.getDescriptionTextViews().length; textViewIndex++) {
                    if (count < 0) {
                        vhItem.getDescriptionTextViews()[textViewIndex].setVisibility(View.GONE);
                    } else {
                        vhItem.getDescriptionTextViews()[textViewIndex].setVisibility(View.VISIBLE);
                        vhItem.getDescriptionTextViews()[textViewIndex].setText(currentChecklistItem.getChecklistNotes().get(count).getText());
                    }
                    count--;
                }
            }

            // Three location states: on the PDF with no extra locations shows the edit label,
            // separator and add-new link; on the PDF with extra locations shows the manage label;
            // otherwise the add label.
            if (currentChecklistItem.hasLocationOnPDF() && (currentChecklistItem.getChecklistLocations() == null || currentChecklistItem.getChecklistLocations().size() == 0)) {
                vhItem.getLocateText().setVisibility(View.VISIBLE);
                vhItem.getLocationSeparator().setVisibility(View.VISIBLE);
                vhItem.getTvAddNewLocation().setVisibility(View.VISIBLE);
                vhItem.getLocateText().setText(R.string.edit_location_short);

            } else if (currentChecklistItem.hasLocationOnPDF() && currentChecklistItem.getChecklistLocations().size() > 0) {
                vhItem.getLocateText().setVisibility(View.VISIBLE);
                vhItem.getTvAddNewLocation().setVisibility(View.GONE);
                int locationsCount = currentChecklistItem.getChecklistLocations().size();
                if (currentChecklistItem.hasLocationOnPDF()) {
                    locationsCount++;
                }
                vhItem.getLocateText().setText(context.getString(R.string.manage_locations_short) + addCount(locationsCount));
                vhItem.getLocationSeparator().setVisibility(View.GONE);
            } else {
                vhItem.getLocateText().setVisibility(View.VISIBLE);
                vhItem.getTvAddNewLocation().setVisibility(View.GONE);
                vhItem.getLocateText().setText(R.string.add_locations_short);
                vhItem.getLocationSeparator().setVisibility(View.GONE);
            }

            // Each status button is tagged through StatusCheckedChangeListener with its status
            // string and the item uuid.
            StatusCheckedChangeListener.setTagForSegmentedRadio("undefined", currentChecklistItem.getUuid(), vhItem.getUncheckedButton());
            StatusCheckedChangeListener.setTagForSegmentedRadio("not_ok", currentChecklistItem.getUuid(), vhItem.getNotOkButton());
            StatusCheckedChangeListener.setTagForSegmentedRadio("ok", currentChecklistItem.getUuid(), vhItem.getOkButton());
            // The checked button and the segment tint follow the stored status; a null status is
            // treated as undefined.
            if ("ok".equals(currentChecklistItem.getStatus())) {
                vhItem.getOkButton().setChecked(true);
                vhItem.getStatusSegment().setTintColor(App.getAppContext().getResources().getColor(R.color.color_ok));
            } else if ("not_ok".equals(currentChecklistItem.getStatus())) {
                vhItem.getNotOkButton().setChecked(true);
                vhItem.getStatusSegment().setTintColor(App.getAppContext().getResources().getColor(R.color.color_nOK));
            } else if (currentChecklistItem.getStatus() == null || "undefined".equals(currentChecklistItem.getStatus())) {
                vhItem.getUncheckedButton().setChecked(true);
                vhItem.getStatusSegment().setTintColor(App.getAppContext().getResources().getColor(R.color.color_button_blue));
            }

            // After the shared status logic runs, a full refresh updates the done/total header
            // counts when CommonUtils.isSafetySnapper() is true; it is skipped during layout
            // because RecyclerView throws if notified while computing a layout.
            vhItem.getUncheckedButton().setOnCheckedChangeListener(new StatusCheckedChangeListener(currentChecklistItem.getUuid(), vhItem.getStatusSegment()) {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    super.onCheckedChanged(buttonView, isChecked);
                    if (CommonUtils.isSafetySnapper()) {
                        if (!recyclerView.isComputingLayout()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Same handling as the undefined button, for the not_ok status.
            vhItem.getNotOkButton().setOnCheckedChangeListener(new StatusCheckedChangeListener(currentChecklistItem.getUuid(), vhItem.getStatusSegment()) {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    super.onCheckedChanged(buttonView, isChecked);
                    if (CommonUtils.isSafetySnapper()) {
                        if (!recyclerView.isComputingLayout()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Same handling again, for the ok status.
            vhItem.getOkButton().setOnCheckedChangeListener(new StatusCheckedChangeListener(currentChecklistItem.getUuid(), vhItem.getStatusSegment()) {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    super.onCheckedChanged(buttonView, isChecked);
                    if (CommonUtils.isSafetySnapper()) {
                        if (!recyclerView.isComputingLayout()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // Assignees, pictures and notes each have a browse target and an add button, all
            // forwarded with the bound item.
            vhItem.getContainerAssigness().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedAssignees(currentChecklistItem));
            vhItem.getPicturesContainer().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedCheckListBrowsePhotos(currentChecklistItem));
            vhItem.getButtonChecklistItemPictureAdd().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedCheckListAddPhoto(currentChecklistItem));
            vhItem.getContainerDescriptionNote().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedCheckListBrowseDescription(currentChecklistItem));
            vhItem.getButtonCheckListItemNoteAdd().setOnClickListener(v -> mOnItemCheckListClickListener.onClickedCheckListAddDescription(currentChecklistItem));

            // Mirrors the three label states: the PDF-only case and the no-PDF case open
            // onLocatePDF, the PDF-with-locations case opens onAddChecklistLocations.
            vhItem.getLocateText().setOnClickListener(v -> {
                if (currentChecklistItem.hasLocationOnPDF() && (currentChecklistItem.getChecklistLocations() == null || currentChecklistItem.getChecklistLocations().size() == 0)) {
                    mOnItemCheckListClickListener.onLocatePDF(currentChecklistItem);
                } else if (currentChecklistItem.hasLocationOnPDF() && currentChecklistItem.getChecklistLocations().size() > 0) {
                    mOnItemCheckListClickListener.onAddChecklistLocations(currentChecklistItem);
                } else {
                    mOnItemCheckListClickListener.onLocatePDF(currentChecklistItem);
                }
            });

            // Acts only in the PDF-with-no-extra-locations state, which is the only state in which
            // this link is visible.
            vhItem.getTvAddNewLocation().setOnClickListener(v -> {
                if (currentChecklistItem.hasLocationOnPDF() && (currentChecklistItem.getChecklistLocations() == null || currentChecklistItem.getChecklistLocations().size() == 0)) {
                    mOnItemCheckListClickListener.onAddChecklistLocations(currentChecklistItem);
                } else if (currentChecklistItem.hasLocationOnPDF()) {
                    if (currentChecklistItem.getChecklistLocations().size() == 0) {
                        return;
                    }
                }
            });

            // Items without an area show the no-section label.
            String areaText = currentChecklistItem.getAreaName();
            if (areaText == null || areaText.isEmpty()) {
                areaText = vhItem.itemView.getContext().getString(R.string.no_section);
            }
            vhItem.getAreaText().setText(areaText);
            // The adapter position captured at bind time is passed along with the item.
            vhItem.getAreaButton().setOnClickListener(view -> {
                mOnItemCheckListClickListener.onAddArea(currentChecklistItem, position);
            });

            vhItem.updateInfoLayoutMinWidth();

        }
    }



    /**
     * Fills the area spinner with a no-section entry followed by the names of the site's non-null
     * areas, preselects the item's current area and writes a new selection back to Realm.
     */
    private void configureAreaSpinner(final ReportItemViewHolderK vhItem, final ChecklistItem currentChecklistItem) {
        RealmList<Area> areas = site.getAreasR();

        List<String> areaNamesList = new ArrayList<>();
        String noSectionString = vhItem.itemView.getContext().getString(R.string.no_section);

        areaNamesList.add(noSectionString);
        for (Area area : areas) {
            if (area != null) {
                areaNamesList.add(area.getName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(vhItem.itemView.getContext(), R.layout.label_section, areaNamesList);
        vhItem.getAreaSpinner().setAdapter(adapter);
        if (currentChecklistItem != null && currentChecklistItem.getAreaName() != null) {
            // The stored area is looked up by name, then matched against the site's areas by id or
            // name; the last match wins, and with no match pos stays -1 so the spinner selects
            // entry 0.
            Area myArea = realm.where(Area.class).equalTo("name", currentChecklistItem.getAreaName()).findFirst();
            if (myArea != null) {
                int pos = -1;
                for (int i = 0; i < areas.size(); i++) {
                    Area area = areas.get(i);
                    if (area.getId() == myArea.getId() ||
                            (area.getName() != null && myArea.getName() != null && area.getName().equals(myArea.getName()))) {
                        pos = i;
                    }
                }
                // Position 0 is the "no section" entry
                vhItem.getAreaSpinner().setSelection(pos + 1);
            }
        }

        // Spinner position 0 clears the area, and position n selects site area n - 1.
        vhItem.getAreaSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Writes only when the item currently has an area, so choosing no-section for
                    // an item without one changes nothing.
                    if (currentChecklistItem != null && currentChecklistItem.getAreaName() != null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Each change marks the item not uploaded and stamps updatedAt
                                // before saving it.
                                currentChecklistItem.setUploaded(false);
                                currentChecklistItem.setUpdatedAt(new Date());
                                currentChecklistItem.setAreaName(null);
                                currentChecklistItem.setAreaId(0);
                                realm.copyToRealmOrUpdate(currentChecklistItem);
                            }
                        });
                    }
                } else {
                    RealmList<Area> areas = site.getAreasR();
                    Area selectedArea = areas.get(position - 1);
                    // Writes only when the chosen area differs from the stored one in both name
                    // and id, so a selection event that just reflects the current value causes no
                    // write.
                    if (currentChecklistItem != null && selectedArea != null &&
                            (currentChecklistItem.getAreaName() == null || !currentChecklistItem.getAreaName().equals(selectedArea.getName())) &&
                            currentChecklistItem.getAreaId() != selectedArea.getId()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                currentChecklistItem.setAreaName(selectedArea.getName());
                                currentChecklistItem.setAreaId(selectedArea.getId());
                                currentChecklistItem.setUploaded(false);
                                currentChecklistItem.setUpdatedAt(new Date());
                                realm.copyToRealmOrUpdate(currentChecklistItem);
                            }
                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Binds the data from Categories model to the given row view inside onBindViewHolder.
     * */
    private void configureViewHolderCategory(ReportCategorySectionItem vhItem, int position) {
        // Index into the filtered list; the element should be a Category or Section, and anything
        // else leaves the row unbound.
        int index = remarkPositionForGlobalPosition(position);
        final Category category;
        final Section section;
        boolean isCategory = filteredChecklistItemList.get(index) instanceof Category;
        boolean isSection = filteredChecklistItemList.get(index) instanceof Section;
        if (isCategory) {
            category = (Category)filteredChecklistItemList.get(index);
            section = null;
        } else if (isSection) {
            category = null;
            section = (Section) filteredChecklistItemList.get(index);
        } else {
            category = null;
            section = null;
        }

        if (category != null || section != null) {
            final String categoryName;
            String headerCategoryName;
            final int categoryId;

            if (category != null) {
                categoryName = category.getName();
                headerCategoryName = category.getName();
                categoryId = category.getCategoryId();
            } else {
                categoryName = section.getName();
                headerCategoryName = section.getName();
                categoryId = section.getId();
            }

            // Counts items in the unfiltered list, so the number includes collapsed items; e.g. 5
            // items under Walls give the title "Walls (5)".
            int count = 0;
            for (Object o : checklistItemList) {
                if (o instanceof ChecklistItem) {
                    ChecklistItem checklist = (ChecklistItem) o;
                    if (checklist.getCategoryName().equals(categoryName)) {
                        count++;
                    }
                }

            }

            // Arrows stay hidden for a header with no items; otherwise the up arrow shows,
            // switched to down when the category is collapsed.
            vhItem.hideArrows();
            if (count > 0) {
                // With CommonUtils.isSafetySnapper() the title shows qualifying items over the
                // total, e.g. "Walls (2/5)" when getRemarksCountHeaderName finds two of five.
                if (CommonUtils.isSafetySnapper()) {
                    headerCategoryName += " (" + getRemarksCountHeaderName(visit, categoryName) + "/" + count + ")";
                } else {
                    headerCategoryName += " (" + count + ")";
                }
                vhItem.setUpArrowActive();
                if (hiddenCategories.contains(categoryName)) {
                    vhItem.setDownArrowActive();
                }
            }
            vhItem.getTitleText().setText(headerCategoryName);

            String finalCategoryName = categoryName;
            int finalCategoryId = categoryId;
            // The add button opens the remark editor for this category, while a tap on the title
            // area toggles its collapsed state.
            vhItem.getButtonAdd().setOnClickListener(view -> {
                Timber.i("clicked from holder button");
                onStickyHeaderButtonClick(view.getContext(), finalCategoryName, finalCategoryId);
            });

            vhItem.getButtonLayout().setOnClickListener(v -> {
                Timber.i("clicked from holder text");
                onStickyHeaderTextClick(finalCategoryName, finalCategoryId);
            });
        }
    }

    /**
     * Counts the visit's items in the given category that have status ok or not_ok, or at least
     * one picture, responsible or note; it queries the visit's Realm list, not the adapter's list.
     */
    private int getRemarksCountHeaderName(Visit visit, String categoryName) {
        return visit.getChecklistItems()
                .where()
                .equalTo("categoryName", categoryName)
                .findAll()
                .where()
                .equalTo("status", "ok")
                .or()
                .equalTo("status", "not_ok")
                .or().isNotEmpty("checklistPictures")
                .or().isNotEmpty("responsibles")
                .or().isNotEmpty("checklistNotes")
                .findAll().size();
    }

    /**
     * Toggles one category's collapsed state and redraws; an empty or null name does nothing.
     */
    private void onStickyHeaderTextClick(String categoryName, int categoryId) {
        if (!TextUtils.isEmpty(categoryName)) {
            Timber.i("--- onStickyHeaderTextClick categoryName: "+categoryName);
            if (hiddenCategories.contains(categoryName)) {
                hiddenCategories.remove(categoryName);
                Timber.i("--- onStickyHeaderTextClick contains remove "+categoryId);
            } else {
                hiddenCategories.add(categoryName);
                Timber.e("--- onStickyHeaderTextClick contains add"+categoryId);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Variant used by the sticky header: when collapsing it first scrolls so the tapped header
     * sits at the given offset from the top, and expanding does not scroll.
     */
    private void onStickyHeaderTextClick(String categoryName, int offset, int position) {
        if (!TextUtils.isEmpty(categoryName)) {
            int scrollTo = position;
            if (hiddenCategories.contains(categoryName)) {
                hiddenCategories.remove(categoryName);
            } else {
                hiddenCategories.add(categoryName);
                if (scrollTo != -1) {
                    // A missing layout manager or one that is not a LinearLayoutManager raises an
                    // exception that is only logged, and the collapse still happens.
                    try {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollTo, offset);
                    } catch (Exception e) {
                        Timber.e("Error when try scroll"+e);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    private void onStickyHeaderButtonClick(Context context, String categoryName, int categoryId) {
        if (!TextUtils.isEmpty(categoryName)) {
            // A category id of 0 shows a toast instead of opening the editor.
            if (categoryId == 0) {
                Toast.makeText(context, R.string.section_currently_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // The editor gets its title, the category name and id and the visit uuid; the
            // checklist id is added only when positive.
            Intent intent = new Intent(context, RemarkEditActivity.class);
            intent.putExtra("title", context.getString(R.string.title_remark_create));
            intent.putExtra("category_name", categoryName);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("visit_uuid", visit.getUuid());
            if (visit.getChecklistId() > 0) {
                intent.putExtra("checklist_id", visit.getChecklistId());
            }
            // The request code identifies this result in the activity's onActivityResult.
            this.activity.startActivityForResult(intent, AppConstants.ADD_REMARK_REQUEST_CODE);
            if (CommonUtils.isSafetySnapper()) {

            }
        }
    }

    /**
     * Called when the add button of the sticky header is tapped.
     */
    @Override
    public void onStickyHeaderButtonTap (String categoryName, int categoryId) {
        // Uses the application context for the toast and intent, while the stored activity still
        // launches the editor.
        Timber.i("clicked from header button");
        onStickyHeaderButtonClick(App.getAppContext(), categoryName, categoryId);
    }

    /**
     * The height serves as the scroll offset and position as the header's adapter position.
     */
    @Override
    public void onStickyHeaderCategoryTap (String categoryName, int height, int position) {
        Timber.i("clicked from header text");
        onStickyHeaderTextClick(categoryName, height, position);
    }

    /**
     * Scroll to a checklist with uuid
     * Returns the position at which the scroll should happen
     */
    public int scrollToChecklistItem(String uuid) {

        // Starts at the first remark row: title and pictures header (2), visible pictures,
        // contacts header (1), visible contacts and remarks header (1).
        int scrollToPosition = 2;

        if (imagesList != null && !hideImages) {
            scrollToPosition += imagesList.size();
        }
        scrollToPosition += 1;
        if (contactsList != null && !hideContacts) {
            scrollToPosition += contactsList.size();
        }
        scrollToPosition += 1;

        // A null uuid returns that first remark row.
        if (uuid == null) {
            return scrollToPosition;
        }

        int currentCheckListItemPosition = 0;
        boolean didFindItem = false;
        // The index is taken from the unfiltered checklistItemList; only the first match counts,
        // and an unknown uuid leaves it at 0, giving the first remark row.
        for (int i = 0; i < checklistItemList.size(); i++) {
            if (!didFindItem && checklistItemList.get(i) instanceof ChecklistItem) {
                ChecklistItem checklistItem = (ChecklistItem) checklistItemList.get(i);
                if (checklistItem.getUuid() != null &&
                        checklistItem.getUuid().equals(uuid)) {
                    didFindItem = true;
                    currentCheckListItemPosition = i;
                }
            }
        }


        // In observations mode only the header row comes before the remarks, so the offset is 1.
        if (observationsMode) {
            return currentCheckListItemPosition + 1;
        } else {
            return currentCheckListItemPosition + scrollToPosition;
        }
    }

    /**
     * Same search as scrollToChecklistItem, except that in observations mode it returns the list
     * index without the header offset.
     */
    public int scrollToChecklistItemOld(String uuid) {

        int scrollToPosition = 0;

        int index = 2;

        if (imagesList != null && !hideImages) {
            index += imagesList.size();
        }
        index += 1;
        if (contactsList != null && !hideContacts) {
            index += contactsList.size();
        }
        index += 1;

        scrollToPosition = index;

        if (uuid == null) {
            return scrollToPosition;
        }

        int currentCheckListItemPosition = 0;
        boolean didFindItem = false;
        for (int i = 0; i < checklistItemList.size(); i++) {
            if (!didFindItem && checklistItemList.get(i) instanceof ChecklistItem) {
                ChecklistItem checklistItem = (ChecklistItem) checklistItemList.get(i);
                if (checklistItem.getUuid() != null &&
                        checklistItem.getUuid().equals(uuid)) {
                    didFindItem = true;
                    currentCheckListItemPosition = i;
                }
            }
        }

        if (observationsMode) {
            return currentCheckListItemPosition;
        }

        return currentCheckListItemPosition + scrollToPosition;

    }

    private boolean isHideAll() {
        return hideAll;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks up from the given position to the nearest category or section row, stopping at 0
        // if none exists above; e.g. an item at 11 under a header at 9 returns 9.
        while (!isHeader(itemPosition)) {
            if (--itemPosition < 0) {
                itemPosition = 0;
                break;
            }
        }
        return itemPosition;
    }

    @Override
    public void bindHeaderData(View header, int globalPosition) {
        // Fills the pinned header view with the same title, count and arrow state that
        // configureViewHolderCategory gives the row at this position, reading the filtered list
        // built by the last getItemCount.
        int position = remarkPositionForGlobalPosition(globalPosition);
        final Category category;
        final Section section;
        boolean isCategory = filteredChecklistItemList.get(position) instanceof Category;
        boolean isSection = filteredChecklistItemList.get(position) instanceof Section;
        if (isCategory) {
            category = (Category)filteredChecklistItemList.get(position);
            section = null;
        } else if (isSection) {
            category = null;
            section = (Section) filteredChecklistItemList.get(position);
        } else {
            category = null;
            section = null;
        }
        TextView t = header.findViewById(com.ralmetor.safetysnapper5.R.id.text_title);
        ImageView a = header.findViewById(com.ralmetor.safetysnapper5.R.id.arrow_top);
        ImageView a2 = header.findViewById(com.ralmetor.safetysnapper5.R.id.arrow_bottom);

        if (category != null || section != null) {
            final String categoryName;
            final String headerCategoryName;

            if (category != null) {
                categoryName = category.getName();
                headerCategoryName = category.getName();
            } else {
                categoryName = section.getName();
                headerCategoryName = section.getName();
            }

            int count = 0;
            for (Object o : checklistItemList) {
                if (o instanceof ChecklistItem) {
                    ChecklistItem checklist = (ChecklistItem) o;
                    if (checklist.getCategoryName().equals(categoryName)) {
                        count++;
                    }
                }

            }

            // With no items the title is the bare name and the arrows keep whatever visibility
            // they had.
            if (count > 0) {
                String customHeaderName = headerCategoryName;
                if (CommonUtils.isSafetySnapper()) {
                    customHeaderName += " (" + getRemarksCountHeaderName(visit, categoryName) + "/" + count + ")";
                } else {
                    customHeaderName += " (" + count + ")";
                }

                a.setVisibility(View.VISIBLE);
                a2.setVisibility(View.GONE);
                if (hiddenCategories.contains(categoryName)) {
                    a.setVisibility(View.GONE);
                    a2.setVisibility(View.VISIBLE);
                }
                t.setText(customHeaderName);
            } else {
                t.setText(headerCategoryName);
            }
        }
    }

    @Override
    public String getSectionName(int globalPosition) {
        // Name of the category or section at this position, or null for an item row.
        int position = remarkPositionForGlobalPosition(globalPosition);
        final Category category;
        final Section section;
        boolean isCategory = filteredChecklistItemList.get(position) instanceof Category;
        boolean isSection = filteredChecklistItemList.get(position) instanceof Section;
        if (isCategory) {
            category = (Category)filteredChecklistItemList.get(position);
            section = null;
        } else if (isSection) {
            category = null;
            section = (Section) filteredChecklistItemList.get(position);
        } else {
            category = null;
            section = null;
        }

        if (category != null || section != null) {
            return category != null ? category.getName() : section.getName();
        }

        return null;
    }

    @Override
    public int getSectionId(int globalPosition) {
        // Id of the header at this position, or 0 for an item row.
        int position = remarkPositionForGlobalPosition(globalPosition);
        final Category category;
        final Section section;
        boolean isCategory = filteredChecklistItemList.get(position) instanceof Category;
        boolean isSection = filteredChecklistItemList.get(position) instanceof Section;
        if (isCategory) {
            category = (Category)filteredChecklistItemList.get(position);
            section = null;
        } else if (isSection) {
            category = null;
            section = (Section) filteredChecklistItemList.get(position);
        } else {
            category = null;
            section = null;
        }

        if (category != null || section != null) {
            return category != null ? category.getCategoryId() : section.getId();
        }

        return 0;
    }

    @Override
    public boolean isHeader(int globalPosition) {
        // A position is a header when its filtered view type is CATEGORY or SECTION.
        return getItemViewTypeCustom(globalPosition, true) == CATEGORY || getItemViewTypeCustom(globalPosition, true) == SECTION;
    }

    @Override
    public boolean shouldShowHeader(int position) {
        // True only for positions inside the remark rows; with the first remark row at 9 and 4
        // filtered rows, that is positions 9 to 12.
        position = remarkPositionForGlobalPosition(position);
        int size = filteredChecklistItemList.size();

        return (position >= 0 && position < size);
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // The pinned header reuses the category row layout, so bindHeaderData finds the same title
        // and arrow views.
        return R.layout.item_category_section;
    }

    /**
     * Appends the weather text to the visit status inside a Realm transaction, after a newline
     * when a status exists: status Dry and weather Sunny give Dry, newline, Sunny. The visit is
     * marked not uploaded, and the refresh puts the new status into the title row.
     */
    public void setWeather(String weatherString) {
        if (visit != null) {
            realm.executeTransaction(realm -> {

                StringBuilder stringBuilder = new StringBuilder();
                if (visit.getStatus() != null && !visit.getStatus().isEmpty()) {
                    stringBuilder.append(visit.getStatus());
                    stringBuilder.append("\n");
                }
                stringBuilder.append(weatherString);
                String appendedString = stringBuilder.toString();
                visit.setStatus(appendedString);
                visit.setUploaded(false);
            });
            notifyDataSetChanged();
        }
    }

    /**
     * The footer row has nothing to bind.
     * */
    private void configureViewHolderFooter(final ReportFooter vhItem, int position) {
    }
}
