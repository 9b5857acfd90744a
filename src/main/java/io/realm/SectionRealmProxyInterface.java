package io.realm;

import com.ralmetor.archisnapper5.data.models.Check;
import com.ralmetor.archisnapper5.data.models.Checklist;

/**
 * Declares getter and setter pairs for a section: an integer id and position, a name, a link to
 * its checklist, and its checks held as a managed RealmList.
 */
public interface SectionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public int realmGet$position();
    public void realmSet$position(int position);
    public String realmGet$name();
    public void realmSet$name(String name);
    public Checklist realmGet$checklist();
    public void realmSet$checklist(Checklist checklist);
    public RealmList<Check> realmGet$checks();
    public void realmSet$checks(RealmList<Check> checks);
}
