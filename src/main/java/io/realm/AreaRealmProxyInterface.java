/*
 * Declares the accessor pairs that Realm's proxy for an Area implements, one realmGet$ and one
 * realmSet$ per stored field, so a managed Area reads and writes the database through them.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.Site;

import java.util.Date;

public interface AreaRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String name);
    public int realmGet$id();
    public void realmSet$id(int id);
    public int realmGet$siteId();
    public void realmSet$siteId(int siteId);
    public int realmGet$position();
    public void realmSet$position(int position);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    /**
     * The site link and the int siteId are separate fields, each with its own setter.
     */
    public Site realmGet$site();
    public void realmSet$site(Site site);
}
