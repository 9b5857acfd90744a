/*
 * Each realmGet$ or realmSet$ method is named after a stored field of ChecklistItem, so renaming a
 * field means renaming its pair. The item holds scalar data, a link to one Visit, and lists of
 * Responsible, ChecklistNote, ChecklistPicture and ChecklistLocation objects. The note, picture
 * and location types each point back through their own checklistItem field.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.ChecklistLocation;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.data.models.Visit;

import java.util.Date;

public interface ChecklistItemRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    /**
     * Long rather than long, so the server id may be null; callers that unbox it need a null check
     * first.
     */
    public Long realmGet$idFromServer();
    public void realmSet$idFromServer(Long idFromServer);
    public Date realmGet$date();
    public void realmSet$date(Date date);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    /**
     * The check and the area are held as int ids, with the area also kept as areaName text, rather
     * than as links; nothing here keeps them in step.
     */
    public int realmGet$checkId();
    public void realmSet$checkId(int checkId);
    public int realmGet$areaId();
    public void realmSet$areaId(int areaId);
    public String realmGet$externalId();
    public void realmSet$externalId(String externalId);
    public RealmList<Responsible> realmGet$responsibles();
    public void realmSet$responsibles(RealmList<Responsible> responsibles);
    public String realmGet$status();
    public void realmSet$status(String status);
    public String realmGet$categoryName();
    public void realmSet$categoryName(String categoryName);
    public int realmGet$categoryPosition();
    public void realmSet$categoryPosition(int categoryPosition);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$firstSeenLabel();
    public void realmSet$firstSeenLabel(String firstSeenLabel);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public Visit realmGet$visit();
    public void realmSet$visit(Visit visit);
    /**
     * Replacing a list through a setter does not touch each note's own checklistItem link.
     */
    public RealmList<ChecklistNote> realmGet$checklistNotes();
    public void realmSet$checklistNotes(RealmList<ChecklistNote> checklistNotes);
    public RealmList<ChecklistPicture> realmGet$checklistPictures();
    public void realmSet$checklistPictures(RealmList<ChecklistPicture> checklistPictures);
    public RealmList<ChecklistLocation> realmGet$checklistLocations();
    public void realmSet$checklistLocations(RealmList<ChecklistLocation> checklistLocations);
    public boolean realmGet$changedOrder();
    public void realmSet$changedOrder(boolean changedOrder);
    public String realmGet$areaName();
    public void realmSet$areaName(String areaName);
    public int realmGet$uniqueIndex();
    public void realmSet$uniqueIndex(int uniqueIndex);
    public int realmGet$docId();
    public void realmSet$docId(int docId);
    public int realmGet$position();
    public void realmSet$position(int position);
    /**
     * The marker fields repeat the markerX, markerY, markerPage and docId set that
     * ChecklistLocation holds, as float and int primitives that cannot be null.
     */
    public float realmGet$markerX();
    public void realmSet$markerX(float markerX);
    public float realmGet$markerY();
    public void realmSet$markerY(float markerY);
    public int realmGet$markerPage();
    public void realmSet$markerPage(int markerPage);
}
