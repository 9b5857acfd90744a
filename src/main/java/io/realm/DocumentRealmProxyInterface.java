/*
 * Realm accessor pairs for a Document: id, display name, file name, url, timestamps, pointerSize,
 * a link to its Site and a list of DocumentTags.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.DocumentTags;
import com.ralmetor.archisnapper5.data.models.Site;

import java.util.Date;

public interface DocumentRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$fileName();
    public void realmSet$fileName(String fileName);
    public String realmGet$url();
    public void realmSet$url(String url);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public Site realmGet$site();
    public void realmSet$site(Site site);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    /**
     * The tags list and the site link are ordinary links, and DocumentTags holds no field pointing
     * back to a document.
     */
    public RealmList<DocumentTags> realmGet$tags();
    public void realmSet$tags(RealmList<DocumentTags> tags);
    public int realmGet$pointerSize();
    public void realmSet$pointerSize(int pointerSize);
}
