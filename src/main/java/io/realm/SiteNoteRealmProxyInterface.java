package io.realm;

import com.ralmetor.archisnapper5.data.models.Site;

import java.util.Date;

/**
 * Declares getter and setter pairs for a site note: a uuid, the text, creation and update dates,
 * and uploaded and removed flags. The site is held twice, as an integer siteId and as a linked
 * Site object, and nothing here ties the two together.
 */
public interface SiteNoteRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public int realmGet$siteId();
    public void realmSet$siteId(int siteId);
    public String realmGet$text();
    public void realmSet$text(String text);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public boolean realmGet$removed();
    public void realmSet$removed(boolean removed);
    public Site realmGet$site();
    public void realmSet$site(Site site);
}
