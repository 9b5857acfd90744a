/*
 * Accessor pairs for a document tag: uuid, name and a color held as a String.
 */
package io.realm;

public interface DocumentTagsRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$color();
    public void realmSet$color(String color);
}
