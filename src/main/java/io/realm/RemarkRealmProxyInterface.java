/*
 * Realm accessor pairs for a Remark: id, name, position and a link to its Check, whose remarks
 * list is a separate field.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.Check;

public interface RemarkRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public int realmGet$position();
    public void realmSet$position(int position);
    public Check realmGet$check();
    public void realmSet$check(Check check);
}
