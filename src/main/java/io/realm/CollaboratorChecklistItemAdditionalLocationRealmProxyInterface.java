/*
 * Accessor pairs for an extra marker location on a collaborator checklist item: a uuid, a pointer
 * image link and boxed marker fields.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage;

public interface CollaboratorChecklistItemAdditionalLocationRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public CollaboratorPointerImage realmGet$pointerImage();
    public void realmSet$pointerImage(CollaboratorPointerImage pointerImage);
    /**
     * Double and Long may be null, and narrowing to float loses digits: for example, 0.123456789
     * becomes 0.12345679.
     */
    public Double realmGet$markerX();
    public void realmSet$markerX(Double markerX);
    public Double realmGet$markerY();
    public void realmSet$markerY(Double markerY);
    public Long realmGet$markerPage();
    public void realmSet$markerPage(Long markerPage);
    public Long realmGet$docId();
    public void realmSet$docId(Long docId);

}
