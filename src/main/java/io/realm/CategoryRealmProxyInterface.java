/*
 * Declares paired realmGet$/realmSet$ accessors for a category's integer id and position, its name
 * and uuid strings, and an uploaded flag.
 */
package io.realm;

public interface CategoryRealmProxyInterface {
    public int realmGet$categoryId();
    public void realmSet$categoryId(int categoryId);
    public int realmGet$position();
    public void realmSet$position(int position);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
}
