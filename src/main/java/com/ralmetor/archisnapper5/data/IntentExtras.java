/*
 * Holds shared string constants that serve as keys, so code that stores a value and code that
 * reads it back refer to one definition instead of retyping literals. The class has no state or
 * behaviour beyond these public static final fields. Because each field is a compile-time
 * constant, Java inlines its value into every class that uses it.
 */
package com.ralmetor.archisnapper5.data;

public class IntentExtras {
    public static final String VISIBLE_SORT = "visible_sort";

    /**
     * Keys match by exact, case-sensitive string value, not by constant name. For example,
     * PDF_TEMP_ANNOTATION_NAME stores under "pdf_temp_name" and PDF_MODE_SELECT_EXTRA under
     * "pdf_mode_select". Renaming a constant changes nothing at runtime, but editing a value
     * breaks any reader still using the old text.
     */
    public static final String PDF_FILE_PATH = "pdf_file_path";
    public static final String PDF_TEMP_ANNOTATION_NAME = "pdf_temp_name";
    public static final String PDF_MODE_SELECT_EXTRA = "pdf_mode_select";
    public static final String PDF_SHOW_FROM_FS  = "pdf_show_from_fs";
    public static final String PDF_GENERATED_URL = "pdf_generated_url";
    public static final String MULTIPLE_LOCATIONS_MODE_EXTRA = "multiple_locations_mode";
    public static final String VIEW_MODE_EXTRA = "view_mode";

    /**
     * These two values, like NEW_OBSERVATION_FROM_PDF and REMARK_EDIT_FROM_PDF, repeat the
     * constant name in upper case while most others are lower snake case; the mix works as long as
     * each value stays unique.
     */
    public static final String LAST_SELECTED_SECTION_NAME = "LAST_SELECTED_SECTION_NAME";
    public static final String LAST_SELECTED_CATEGORY_NAME = "LAST_SELECTED_CATEGORY_NAME";
    public static final String CATEGORY_ID_EXTRA = "category_id";
    public static final String CATEGORY_NAME_EXTRA = "category_name";
    public static final String CATEGORY_POSITION_EXTRA = "category_position";
    public static final String EDITED_CATEGORY_NAME_EXTRA = "edited_category_name";
    public static final String EDITED_DATE_EXTRA = "edited_date";
    public static final String EDITED_NAME_EXTRA = "edited_name";
    public static final String PICTURE_PATH_EXTRA = "picture_path";
    public static final String THUMB_PATH_EXTRA = "thumb_path";

    /**
     * Every value in the class is distinct; two constants sharing a value would make one entry
     * overwrite the other when both are put into the same key-value container.
     */
    public static final String SITE_UUID_EXTRA = "site_uuid";
    public static final String VISIT_UUID_EXTRA = "visit_uuid";
    public static final String VISIT_ID_EXTRA = "visit_id";
    public static final String SITE_PICTURE_UUID_EXTRA = "site_picture_uuid";
    public static final String VISIT_PICTURE_UUID_EXTRA = "visit_picture_uuid";
    public static final String NEW_OBSERVATION_FROM_PDF = "NEW_OBSERVATION_FROM_PDF";
    public static final String REMARK_EDIT_FROM_PDF = "REMARK_EDIT_FROM_PDF";

    public static final String MARKER_DOC_ID_KEY = "marker_doc_id";
    public static final String REMARK_NAME_EXTRA = "remark_name";
    public static final String REMARK_DATE_EXTRA = "remark_date";

    public static final String PHOTOPATH_EXTRA = "photopath";

    public static final String TITLE_EXTRA = "title";
    public static final String USERNAME_EXTRA = "username";

    public static final String CHECKLIST_ITEM_UUID_EXTRA = "checklist_item_uuid";
    public static final String CHECKLIST_PICTURE_UUID_EXTRA = "checklist_picture_uuid";
    public static final String CHECKLIST_ID_EXTRA = "checklist_id";
    public static final String CHECKLIST_ITEM_ID_EXTRA = "checklist_item_id";
    public static final String SHOULD_OPEN_ADD_DIALOG_EXTRA = "should_open_add_dialog";
    public static final String NOTE_UUID_EXTRA = "note_uuid";
    public static final String CLONE_LAST_REPORT_EXTRA = "clone_last_report";

    /**
     * This value is camel case, as are newItemUuid and receiverTag, so lookups must use the
     * constant rather than a retyped snake-case literal.
     */
    public static final String PICTURE_FILE_URI_EXTRA = "pictureFileUri";

    public static final String DOCUMENT_ID_EXTRA = "document_id";

    public static final String BEFORE_EDIT_DOC_ID_EXTRA = "before_edit_doc_id";

    public static final String NEW_ITEM_UUID_EXTRA = "newItemUuid";
    public static final String CONTACT_DETAIL_UUID_EXTRA = "contact_detail_uuid";
    public static final String CONTACT_DETAIL_NAME_EXTRA = "contact_detail_name";
    public static final String CONTACT_DETAIL_COMPANY_EXTRA = "contact_detail_company";
    public static final String CONTACT_DETAIL_PHONE_EXTRA = "contact_detail_phone";
    public static final String CONTACT_DETAIL_EMAIL_EXTRA = "contact_detail_email";
    /**
     * The name and the value differ here: ARREA_TAG holds "area_open_tag", so searching the code
     * for the value will not find the constant name.
     */
    public static final String ARREA_TAG = "area_open_tag";

    public static final String CLONE_REPORT_BY_ID_EXTRA = "clone_report_by_id";
    public static final String RECEIVER_TAG_EXTRA = "receiverTag";

    public static final String SAVE_IMAGE_MODE_EXTRA = "save_image_mode";

    public static final String MARKER_PAGE_EXTRA = "marker_page";
    public static final String MARKER_X_EXTRA = "marker_x";
    public static final String MARKER_Y_EXTRA = "marker_y";
}
