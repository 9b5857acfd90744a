/*
 * Realm accessor pairs for a collaborator note: uuid, text, a nullable Integer position, and
 * updatedAt as a String.
 */
package io.realm;

public interface CollaboratorChecklistNoteRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$text();
    public void realmSet$text(String text);
    public Integer realmGet$position();
    public void realmSet$position(Integer position);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String updatedAt);
}
