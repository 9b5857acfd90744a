/*
 * Realm accessor pairs for a Check: id, name, position, external id, a list of Remark objects and
 * a link to one Section.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.Remark;
import com.ralmetor.archisnapper5.data.models.Section;

public interface CheckRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public int realmGet$position();
    public void realmSet$position(int position);
    /**
     * Remark has its own check link, so this list and each Remark's back link are set
     * independently.
     */
    public RealmList<Remark> realmGet$remarks();
    public void realmSet$remarks(RealmList<Remark> remarks);
    public String realmGet$externalId();
    public void realmSet$externalId(String externalId);
    public Section realmGet$section();
    public void realmSet$section(Section section);
}
