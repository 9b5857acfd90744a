/*
 * Accessor pairs for a record of a checklist item's server id, uuid, site id and visit id; all
 * three ids are boxed Long and may be null.
 */
package io.realm;

public interface ChecklistItemToDeleteRealmProxyInterface {
    public Long realmGet$idFromServer();
    public void realmSet$idFromServer(Long idFromServer);
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public Long realmGet$siteId();
    public void realmSet$siteId(Long siteId);
    public Long realmGet$visitId();
    public void realmSet$visitId(Long visitId);
}
