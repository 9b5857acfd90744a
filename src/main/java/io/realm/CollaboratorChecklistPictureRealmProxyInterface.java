/*
 * Accessor pairs for a collaborator picture: uuid, comment, createdAt as text, four url variants
 * and a local file path.
 */
package io.realm;

public interface CollaboratorChecklistPictureRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$comment();
    public void realmSet$comment(String comment);
    public String realmGet$url();
    public void realmSet$url(String url);
    /**
     * urlLarge has no counterpart on ChecklistPicture, which keeps only url, urlSquare and
     * urlThumb.
     */
    public String realmGet$urlLarge();
    public void realmSet$urlLarge(String urlLarge);
    public String realmGet$urlSquare();
    public void realmSet$urlSquare(String urlSquare);
    public String realmGet$urlThumb();
    public void realmSet$urlThumb(String urlThumb);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String createdAt);
    public String realmGet$filePath();
    public void realmSet$filePath(String filePath);
}
