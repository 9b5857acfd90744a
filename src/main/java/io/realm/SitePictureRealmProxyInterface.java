package io.realm;

import com.ralmetor.archisnapper5.data.models.Site;

import java.util.Date;

/**
 * Declares getter and setter pairs for a site picture: a uuid, creation and update dates, an
 * uploaded flag and a linked Site. It also holds a local imagePath and thumbPath next to three url
 * strings (url, url_square, url_thumb).
 */
public interface SitePictureRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    /**
     * Local paths and remote urls are separate fields, so one picture can carry both at the same
     * time.
     */
    public String realmGet$imagePath();
    public void realmSet$imagePath(String imagePath);
    public String realmGet$thumbPath();
    public void realmSet$thumbPath(String thumbPath);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    public String realmGet$url();
    public void realmSet$url(String url);
    public String realmGet$url_square();
    public void realmSet$url_square(String url_square);
    public String realmGet$url_thumb();
    public void realmSet$url_thumb(String url_thumb);
    public Site realmGet$site();
    public void realmSet$site(Site site);
}
