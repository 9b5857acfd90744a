/*
 * Realm accessor pairs for a ChecklistLocation: a marker position given by x, y, page and document
 * id, an upload flag, two timestamps and a link to its ChecklistItem.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;

import java.util.Date;

public interface ChecklistLocationRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    /**
     * The float coordinates and the int page and docId are primitives, unlike the Double and Long
     * of CollaboratorChecklistItemAdditionalLocation, so they never hold null.
     */
    public float realmGet$markerX();
    public void realmSet$markerX(float markerX);
    public float realmGet$markerY();
    public void realmSet$markerY(float markerY);
    public int realmGet$markerPage();
    public void realmSet$markerPage(int markerPage);
    public int realmGet$docId();
    public void realmSet$docId(int docId);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public ChecklistItem realmGet$checklistItem();
    public void realmSet$checklistItem(ChecklistItem checklistItem);
}
