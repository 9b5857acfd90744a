/*
 * Realm accessor pairs for a ContactDetail: two identifiers, name, email, cellphone and company
 * text, a secondary type, timestamps, an upload flag, and lists of Responsible, Site and
 * VisitContactDetail objects. The type is held as plain fields, not as a link to a
 * ContactDetailType object.
 */
package io.realm;

import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;

import java.util.Date;

public interface ContactDetailRealmProxyInterface {
    /**
     * The int contactDetailId and the String uuid further down are separate identifiers; the
     * interface ties neither to the other.
     */
    public int realmGet$contactDetailId();
    public void realmSet$contactDetailId(int contactDetailId);
    /**
     * The type appears as contactDetailTypeId, its position and the contactDetailType text.
     * ContactDetailType also has a contactDetailTypeId field, but no link joins the two objects.
     */
    public int realmGet$contactDetailTypeId();
    public void realmSet$contactDetailTypeId(int contactDetailTypeId);
    public int realmGet$contactDetailTypePosition();
    public void realmSet$contactDetailTypePosition(int contactDetailTypePosition);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$contactDetailType();
    public void realmSet$contactDetailType(String contactDetailType);
    public String realmGet$email();
    public void realmSet$email(String email);
    public String realmGet$secondaryType();
    public void realmSet$secondaryType(String secondaryType);
    public String realmGet$cellphoneNumber();
    public void realmSet$cellphoneNumber(String cellphoneNumber);
    public String realmGet$companyName();
    public void realmSet$companyName(String companyName);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date createdAt);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date updatedAt);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean uploaded);
    /**
     * Each list is a separate to-many link, so setting one replaces only that list.
     */
    public RealmList<Responsible> realmGet$responsibles();
    public void realmSet$responsibles(RealmList<Responsible> responsibles);
    public RealmList<Site> realmGet$sites();
    public void realmSet$sites(RealmList<Site> sites);
    public RealmList<VisitContactDetail> realmGet$visitContactDetails();
    public void realmSet$visitContactDetails(RealmList<VisitContactDetail> visitContactDetails);
    public String realmGet$uuid();
    public void realmSet$uuid(String uuid);
}
