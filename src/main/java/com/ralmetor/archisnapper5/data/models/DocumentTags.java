/*
 * Holds one document tag in Realm: a name and a color, keyed by uuid. Document.jsonToRealm fills
 * one from each entry of a doc_tags array and saves it with insertOrUpdate, so the uuid primary
 * key lets a single stored tag be shared by every document that lists it. toString is used for log
 * output.
 */
package com.ralmetor.archisnapper5.data.models;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class DocumentTags implements RealmModel {

    @PrimaryKey
    private String uuid;
    private String name;
    private String color;

    public DocumentTags() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "DocumentTags{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
