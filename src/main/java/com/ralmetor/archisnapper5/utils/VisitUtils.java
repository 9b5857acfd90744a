package com.ralmetor.archisnapper5.utils;

import com.ralmetor.archisnapper5.data.models.BasePicture;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;

import java.util.Date;

/**
 * Helpers for the checklist items of a visit.
 */
public class VisitUtils {

    /**
     * Clears a stored checklist item back to a blank one, as the report editor's reset does: its
     * pictures (with their files), notes and assignees are deleted; status, date, area, plan marker
     * and document are cleared; it is marked for upload. Runs inside the caller's transaction.
     */
    public static void resetChecklist(ChecklistItem checklistItem) {
        if (checklistItem.getChecklistPictures() != null) {
            for (ChecklistPicture checklistPicture : checklistItem.getChecklistPictures()) {
                BasePicture.removeImageFilesFor(checklistPicture);
            }
            checklistItem.getChecklistPictures().deleteAllFromRealm();
        }
        if (checklistItem.getChecklistNotes() != null) {
            checklistItem.getChecklistNotes().deleteAllFromRealm();
        }
        if (checklistItem.getResponsibles() != null) {
            checklistItem.getResponsibles().deleteAllFromRealm();
        }
        checklistItem.setStatus(null);
        checklistItem.setUpdatedAt(new Date());
        checklistItem.setUploaded(false);
        checklistItem.setDate(null);
        checklistItem.setAreaId(0);
        checklistItem.setAreaName(null);
        checklistItem.setMarkerX(0.0F);
        checklistItem.setMarkerY(0.0F);
        checklistItem.setDocId(0);
    }
}
