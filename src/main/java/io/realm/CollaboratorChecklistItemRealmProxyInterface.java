/*
 * Realm accessor pairs for a checklist item as a collaborator receives it, using the response
 * model types for its notes, pictures, additional locations, feedbacks, responsibles, doc and
 * pointer image. Unlike ChecklistItem, it links to no Visit or Check object; it holds visit, site
 * and check by Long id and by visitUuid. Numbers are boxed and dates are Strings, so most scalar
 * fields may be null. OwnerChecklistItemRealmProxyInterface repeats every pair here and adds two
 * acceptance flags, so the two stay field-for-field alike only if both are edited together.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemAdditionalLocation;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemDoc;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemResponsible;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistNote;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage;

public interface CollaboratorChecklistItemRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public RealmList<CollaboratorChecklistNote> realmGet$checklistNotes();
    public void realmSet$checklistNotes(RealmList<CollaboratorChecklistNote> checklistNotes);
    /**
     * These names, checklistItemPictures and checklistItemAdditionLocations, differ from
     * ChecklistItem's checklistPictures and checklistLocations, so code that copies between the
     * two must map each field by hand.
     */
    public RealmList<CollaboratorChecklistPicture> realmGet$checklistItemPictures();
    public void realmSet$checklistItemPictures(RealmList<CollaboratorChecklistPicture> checklistItemPictures);
    public RealmList<CollaboratorChecklistItemAdditionalLocation> realmGet$checklistItemAdditionLocations();
    public void realmSet$checklistItemAdditionLocations(RealmList<CollaboratorChecklistItemAdditionalLocation> checklistItemAdditionLocations);
    public RealmList<CollaboratorChecklistItemFeedback> realmGet$checklistItemFeedbacks();
    public void realmSet$checklistItemFeedbacks(RealmList<CollaboratorChecklistItemFeedback> checklistItemFeedbacks);
    public RealmList<CollaboratorChecklistItemResponsible> realmGet$responsibles();
    public void realmSet$responsibles(RealmList<CollaboratorChecklistItemResponsible> responsibles);
    /**
     * id is a boxed Long, so unboxing a null value throws NullPointerException.
     */
    public Long realmGet$id();
    public void realmSet$id(Long id);
    /**
     * date is text, not a Date as on ChecklistItem, so turning it into one needs parsing outside
     * this interface.
     */
    public String realmGet$date();
    public void realmSet$date(String date);
    public Long realmGet$checkId();
    public void realmSet$checkId(Long checkId);
    public Long realmGet$visitId();
    public void realmSet$visitId(Long visitId);
    public Long realmGet$siteId();
    public void realmSet$siteId(Long siteId);
    public String realmGet$visitUuid();
    public void realmSet$visitUuid(String visitUuid);
    public String realmGet$status();
    public void realmSet$status(String status);
    public String realmGet$categoryName();
    public void realmSet$categoryName(String categoryName);
    public Long realmGet$categoryPosition();
    public void realmSet$categoryPosition(Long categoryPosition);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$areaName();
    public void realmSet$areaName(String areaName);
    /**
     * Marker values come as Double and Long, while ChecklistItem keeps float and int, so copying
     * needs null checks and narrowing, for example Long 3 to int 3 through intValue().
     */
    public Double realmGet$markerX();
    public void realmSet$markerX(Double markerX);
    public Double realmGet$markerY();
    public void realmSet$markerY(Double markerY);
    public Long realmGet$markerPage();
    public void realmSet$markerPage(Long markerPage);
    public Long realmGet$docId();
    public void realmSet$docId(Long docId);
    /**
     * uploaded is the only primitive among the scalar fields; okFromFeedback is a Boolean and can
     * be null.
     */
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public Long realmGet$uniqueIndex();
    public void realmSet$uniqueIndex(Long uniqueIndex);
    public String realmGet$firstSeenLabel();
    public void realmSet$firstSeenLabel(String firstSeenLabel);
    public Boolean realmGet$okFromFeedback();
    public void realmSet$okFromFeedback(Boolean okFromFeedback);
    public Long realmGet$position();
    public void realmSet$position(Long position);
    public CollaboratorChecklistItemDoc realmGet$doc();
    public void realmSet$doc(CollaboratorChecklistItemDoc doc);
    public CollaboratorPointerImage realmGet$pointerImage();
    public void realmSet$pointerImage(CollaboratorPointerImage pointerImage);
}
