/*
 * Realm accessor pairs for a ChecklistNote: text, position, upload and cloned flags, timestamps
 * and a link to its ChecklistItem.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;

import java.util.Date;

public interface ChecklistNoteRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$text();
    public void realmSet$text(String text);
    public int realmGet$position();
    public void realmSet$position(int position);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    /**
     * createdAt is a Date, but originallyCreatedAt is kept as a String, so any date handling for
     * it happens outside this interface.
     */
    public String realmGet$originallyCreatedAt();
    public void realmSet$originallyCreatedAt(String originallyCreatedAt);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public boolean realmGet$cloned();
    public void realmSet$cloned(boolean cloned);
    public ChecklistItem realmGet$checklistItem();
    public void realmSet$checklistItem(ChecklistItem checklistItem);
}
