package io.realm;

import com.ralmetor.archisnapper5.data.models.Visit;

import java.util.Date;

/**
 * Declares getter and setter pairs for a visit picture: a uuid, three url strings, local image and
 * thumbnail paths, creation and update dates, a linked Visit, and the uploaded and isLocalFile
 * flags.
 */
public interface VisitPictureRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$url();
    public void realmSet$url(String url);
    public String realmGet$url_square();
    public void realmSet$url_square(String url_square);
    public String realmGet$url_thumb();
    public void realmSet$url_thumb(String url_thumb);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String imagePath);
    public String realmGet$thumbPath();
    public void realmSet$thumbPath(String thumbPath);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    /**
     * isLocalFile is stored as its own boolean, apart from imagePath and uploaded, so it is set
     * independently of them.
     */
    public boolean realmGet$isLocalFile();
    public void realmSet$isLocalFile(boolean isLocalFile);
    public Visit realmGet$visit();
    public void realmSet$visit(Visit visit);
}
