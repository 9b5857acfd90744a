/*
 * Accessor pairs for a feedback entry on a collaborator checklist item: three Long ids, url, file
 * path, name, message, three timestamps stored as text, and two flags.
 */
package io.realm;

public interface CollaboratorChecklistItemFeedbackRealmProxyInterface {
    public Long realmGet$id();
    public void realmSet$id(Long id);
    /**
     * Both setters call their parameter id, yet each writes its own field, checklistItemId or
     * userId, because the method name decides the field.
     */
    public Long realmGet$checklistItemId();
    public void realmSet$checklistItemId(Long id);
    public Long realmGet$userId();
    public void realmSet$userId(Long id);
    public String realmGet$url();
    public void realmSet$url(String url);
    public String realmGet$filePath();
    public void realmSet$filePath(String filePath);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$message();
    public void realmSet$message(String message);
    /**
     * createdAt, updatedAt and deletedAt are Strings, so comparing them compares text, not time.
     */
    public String realmGet$createdAt();
    public void realmSet$createdAt(String createdAt);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String updatedAt);
    public String realmGet$deletedAt();
    public void realmSet$deletedAt(String deletedAt);
    public boolean realmGet$isOwnerItem();
    public void realmSet$isOwnerItem(boolean isOwnerItem);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
}
