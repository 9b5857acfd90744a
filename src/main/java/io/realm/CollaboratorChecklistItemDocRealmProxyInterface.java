/*
 * Realm accessor pairs for a document reference, holding a url and a name.
 */
package io.realm;

public interface CollaboratorChecklistItemDocRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String url);
    public String realmGet$name();
    public void realmSet$name(String name);
}
