/*
 * Realm accessor pairs for a Checklist: an int id, a name and a list of Section objects.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.Section;

public interface ChecklistRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public String realmGet$name();
    public void realmSet$name(String name);
    /**
     * The pair follows the stored field name mSections; the setter's parameter name has no effect
     * on which field is written.
     */
    public RealmList<Section> realmGet$mSections();
    public void realmSet$mSections(RealmList<Section> sections);
}
