/*
 * Defines what a Realm picture model provides: stored image and thumbnail paths, a uuid, url and
 * timestamps, and accessors that resolve the paths to files and decoded bitmaps.
 */
package com.ralmetor.archisnapper5.data.models;

import android.graphics.Bitmap;

import io.realm.RealmModel;

import java.io.File;
import java.util.Date;

public interface BasePictureInterface extends RealmModel {

    Date getUpdatedAt();
    String getImagePath();
    String getThumbPath();
    File getFile();
    Bitmap getImage();
    File getThumbnailFile();
    Bitmap getThumbnail();

    String getUuid();
    String getUrl();
    Date getCreatedAt();
    void setUuid(String uuid);
    void setThumbPath(String thumbPath);
    void setUpdatedAt(Date updatedAt);
    void setImagePath(String imagePath);

}
