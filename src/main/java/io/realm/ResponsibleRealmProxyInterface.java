/*
 * Declares getter and setter pairs for a responsible record: its own uuid, the uuids of a contact
 * detail and a checklist item, and direct object links to the same two records. Each link is held
 * twice, as a uuid and as an object, and nothing here keeps the two in step.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ContactDetail;

public interface ResponsibleRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$contactDetailUuid();
    public void realmSet$contactDetailUuid(String contactDetailUuid);
    public String realmGet$checklistItemUuid();
    public void realmSet$checklistItemUuid(String checklistItemUuid);
    public ContactDetail realmGet$contactDetail();
    public void realmSet$contactDetail(ContactDetail contactDetail);
    public ChecklistItem realmGet$checklistItem();
    public void realmSet$checklistItem(ChecklistItem checklistItem);
}
