/*
 * Accessor pairs for a site as listed for a collaborator: uuid, Long id, uniqueId, name, address,
 * and two Integer values, checklistItemOk and checklistItemNotOk.
 */
package io.realm;

public interface CollaboratorSiteItemRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public Long realmGet$id();
    public void realmSet$id(Long id);
    public String realmGet$uniqueId();
    public void realmSet$uniqueId(String uniqueId);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$address();
    public void realmSet$address(String address);
    /**
     * Both values are boxed and may be null, and unboxing a null one throws NullPointerException.
     */
    public Integer realmGet$checklistItemOk();
    public void realmSet$checklistItemOk(Integer checklistItemOk);
    public Integer realmGet$checklistItemNotOk();
    public void realmSet$checklistItemNotOk(Integer checklistItemNotOk);
}
