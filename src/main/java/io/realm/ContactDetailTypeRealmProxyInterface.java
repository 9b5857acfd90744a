/*
 * Accessor pairs for a ContactDetailType: an int id, a name, an int relevance, an update time and
 * a uuid.
 */
package io.realm;

import java.util.Date;

public interface ContactDetailTypeRealmProxyInterface {
    public int realmGet$contactDetailTypeId();
    public void realmSet$contactDetailTypeId(int contactDetailTypeId);
    public String realmGet$name();
    public void realmSet$name(String name);
    /**
     * relevance is a primitive int, so it is never null.
     */
    public int realmGet$relevance();
    public void realmSet$relevance(int relevance);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
}
