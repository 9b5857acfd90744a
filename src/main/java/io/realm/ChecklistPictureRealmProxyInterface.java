/*
 * Accessor pairs for a ChecklistPicture: comment, timestamps, upload and copied flags, three url
 * strings, two path strings and a link to its ChecklistItem.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;

import java.util.Date;

public interface ChecklistPictureRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$comment();
    public void realmSet$comment(String comment);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    /**
     * url, urlSquare and urlThumb are separate fields from imagePath and thumbPath, so setting one
     * does not fill the other, and no square path exists to go with urlSquare.
     */
    public String realmGet$url();
    public void realmSet$url(String url);
    public String realmGet$urlSquare();
    public void realmSet$urlSquare(String urlSquare);
    public String realmGet$urlThumb();
    public void realmSet$urlThumb(String urlThumb);
    public boolean realmGet$copied();
    public void realmSet$copied(boolean copied);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String imagePath);
    public String realmGet$thumbPath();
    public void realmSet$thumbPath(String thumbPath);
    public ChecklistItem realmGet$checklistItem();
    public void realmSet$checklistItem(ChecklistItem checklistItem);
}
