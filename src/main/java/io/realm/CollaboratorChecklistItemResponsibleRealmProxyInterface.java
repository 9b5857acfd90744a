/*
 * Accessor pairs for a responsible on a collaborator item: a uuid, a name, and a contact detail
 * uuid held as text rather than as a link.
 */
package io.realm;

public interface CollaboratorChecklistItemResponsibleRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$contactDetailUuid();
    public void realmSet$contactDetailUuid(String contactDetailUuid);
}
