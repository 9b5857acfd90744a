/*
 * Realm accessor pairs for a checklist item seen from the owner's side. It carries every pair of
 * CollaboratorChecklistItemRealmProxyInterface with the same names and types, including the same
 * response model element types for notes, pictures, locations, feedbacks, responsibles, doc and
 * pointer image. It adds isAccepted and isAcceptedStatusChanged. The two interfaces share no
 * parent, so a method written for one does not accept the other.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemAdditionalLocation;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemDoc;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemResponsible;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistNote;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture;
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage;

public interface OwnerChecklistItemRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    /**
     * The child lists use the Collaborator element types, so a managed note or picture object can
     * sit in a list on either kind of item.
     */
    public RealmList<CollaboratorChecklistNote> realmGet$checklistNotes();
    public void realmSet$checklistNotes(RealmList<CollaboratorChecklistNote> checklistNotes);
    public RealmList<CollaboratorChecklistPicture> realmGet$checklistItemPictures();
    public void realmSet$checklistItemPictures(RealmList<CollaboratorChecklistPicture> checklistItemPictures);
    public RealmList<CollaboratorChecklistItemAdditionalLocation> realmGet$checklistItemAdditionLocations();
    public void realmSet$checklistItemAdditionLocations(RealmList<CollaboratorChecklistItemAdditionalLocation> checklistItemAdditionLocations);
    public RealmList<CollaboratorChecklistItemFeedback> realmGet$checklistItemFeedbacks();
    public void realmSet$checklistItemFeedbacks(RealmList<CollaboratorChecklistItemFeedback> checklistItemFeedbacks);
    public RealmList<CollaboratorChecklistItemResponsible> realmGet$responsibles();
    public void realmSet$responsibles(RealmList<CollaboratorChecklistItemResponsible> responsibles);
    /**
     * The ids for item, check, visit and site are boxed Long and may be null; unboxing a null one
     * throws NullPointerException.
     */
    public Long realmGet$id();
    public void realmSet$id(Long id);
    /**
     * date stays a String, as on the collaborator item.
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
     * Marker coordinates are Double and markerPage is Long, so a value such as 5L needs intValue()
     * to fit ChecklistItem's int markerPage.
     */
    public Double realmGet$markerX();
    public void realmSet$markerX(Double markerX);
    public Double realmGet$markerY();
    public void realmSet$markerY(Double markerY);
    public Long realmGet$markerPage();
    public void realmSet$markerPage(Long markerPage);
    public Long realmGet$docId();
    public void realmSet$docId(Long docId);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public Long realmGet$uniqueIndex();
    public void realmSet$uniqueIndex(Long uniqueIndex);
    public String realmGet$firstSeenLabel();
    public void realmSet$firstSeenLabel(String firstSeenLabel);
    /**
     * okFromFeedback is a nullable Boolean, while the two acceptance flags below are primitives
     * and never null.
     */
    public Boolean realmGet$okFromFeedback();
    public void realmSet$okFromFeedback(Boolean okFromFeedback);
    public Long realmGet$position();
    public void realmSet$position(Long position);
    public CollaboratorChecklistItemDoc realmGet$doc();
    public void realmSet$doc(CollaboratorChecklistItemDoc doc);
    public CollaboratorPointerImage realmGet$pointerImage();
    public void realmSet$pointerImage(CollaboratorPointerImage pointerImage);
    /**
     * Only these two pairs are missing from the collaborator item. Setting isAccepted does not
     * change isAcceptedStatusChanged through this interface, because each has its own setter.
     */
    public boolean realmGet$isAccepted();
    public void realmSet$isAccepted(boolean isAccepted);
    public boolean realmGet$isAcceptedStatusChanged();
    public void realmSet$isAcceptedStatusChanged(boolean isAcceptedStatusChanged);
}
