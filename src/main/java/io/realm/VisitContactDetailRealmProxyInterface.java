package io.realm;

import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Visit;

/**
 * Declares getter and setter pairs for a record that joins a visit to a contact detail, plus its
 * own uuid. Each side is held both as a uuid string and as a direct object reference.
 */
public interface VisitContactDetailRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
    public String realmGet$visitUuid();
    public void realmSet$visitUuid(String visitUuid);
    public String realmGet$contactDetailUuid();
    public void realmSet$contactDetailUuid(String contactDetailUuid);
    public Visit realmGet$visit();
    public void realmSet$visit(Visit visit);
    public ContactDetail realmGet$contactDetail();
    public void realmSet$contactDetail(ContactDetail contactDetail);
}
