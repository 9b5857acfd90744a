/*
 * Backs a Checklist with one row of the Realm table "class_Checklist": the id, name and mSections
 * accessors read and write that row through a ProxyState, and the link list points at rows of the
 * Section table. The static helpers fill or copy such rows from JSON, from unmanaged objects or in
 * bulk inserts, and they recurse into SectionRealmProxy for each linked Section. A proxy can only
 * be built after the caller has loaded BaseRealm.objectContext with the realm, row and column
 * info, and the helpers clear that context in a finally block afterwards. validateTable checks the
 * stored table against the three expected fields and yields the ChecklistColumnInfo whose column
 * indices every accessor uses. The map passed through copy and insert records objects already
 * handled, so a Section reached twice, or a cycle back to this Checklist, resolves to one row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.Section;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistRealmProxy extends Checklist implements ChecklistRealmProxyInterface, RealmObjectProxy {
    /**
     * Static initializers run in source order, so this is built before the static block below
     * fills FIELD_NAMES; createExpectedObjectSchemaInfo does not read FIELD_NAMES, so the order is
     * harmless.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Filled once in the static block and wrapped as unmodifiable, so callers of getFieldNames
     * cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    /**
     * Taken from the thread-local object context at injection; its indices locate each field's
     * column in the row.
     */
    private ChecklistColumnInfo columnInfo;
    /**
     * Built lazily by realmGet$mSections and then reused, so repeated calls return the same
     * RealmList wrapper over the row's link list.
     */
    private RealmList<Section> mSectionsRealmList;
    /**
     * Stays null until realm$injectObjectContext runs; every accessor, hashCode and equals
     * dereference it without a null check.
     */
    private ProxyState<Checklist> proxyState;

    /**
     * Reads through the live accessors, so a deleted row or closed Realm yields "Invalid object"
     * instead of failing. For id 7, a null name and two sections the result is "Checklist =
     * proxy[{id:7},{name:null},{mSections:RealmList<Section>[2]}]".
     */
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Checklist = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mSections:");
        stringBuilder.append("RealmList<Section>[");
        // Only the size is printed, which also builds and caches the mSections wrapper if it did
        // not exist yet.
        stringBuilder.append(realmGet$mSections().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    static {
        // The names follow the same id, name, mSections order used by the schema and by
        // ChecklistColumnInfo.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("mSections");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * After setConstructionFinished the setters write straight to the row, and realmSet$id starts
     * throwing. Callers in this class set BaseRealm.objectContext before calling new and clear it
     * in a finally block.
     */
    ChecklistRealmProxy() {
        // proxyState is injected by the superclass constructor via realm$injectObjectContext()
        this.proxyState.setConstructionFinished();
    }

    /**
     * The early return keeps injection to one run per object. The values come from
     * BaseRealm.objectContext, which the caller must have set for this thread before construction,
     * or they will be missing.
     */
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context carries the realm, the target row, the column info, the accept-default flag
        // and the excluded field names; each one is copied into this proxy's state.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        this.columnInfo = (ChecklistColumnInfo) objectContext.getColumnInfo();
        ProxyState<Checklist> proxyState = new ProxyState<>(this);
        this.proxyState = proxyState;
        proxyState.setRealm$realm(objectContext.getRealm());
        this.proxyState.setRow$realm(objectContext.getRow());
        this.proxyState.setAcceptDefaultValue$realm(objectContext.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(objectContext.getExcludeFields());
    }

    @Override // io.realm.internal.RealmObjectProxy
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public int realmGet$id() {
        // checkIfValid runs first, so a read on a closed Realm or from the wrong thread fails
        // here. The column stores a long, and the cast narrows it to the Java int field.
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.idIndex);
    }

    /**
     * While the object is under construction the call is ignored, because the primary key was
     * already set when the row was created. After construction every call ends in a
     * RealmException, raised after the validity check.
     */
    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public void realmSet$id(int value) {
        if (this.proxyState.isUnderConstruction()) {
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public String realmGet$name() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.nameIndex);
    }

    /**
     * After construction the value goes straight to the row, and null clears the nullable column.
     * Under construction it is written only when the context accepts default values, and then
     * through the table setter with a trailing true flag; otherwise the call is dropped.
     */
    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public void realmSet$name(String str) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.nameIndex);
                return;
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.nameIndex, str);
                return;
            }
        }
        if (!this.proxyState.getAcceptDefaultValue$realm()) {
            return;
        }
        Row row$realm = this.proxyState.getRow$realm();
        if (str == null) {
            row$realm.getTable().setNull(this.columnInfo.nameIndex, row$realm.getIndex(), true);
        } else {
            row$realm.getTable().setString(this.columnInfo.nameIndex, row$realm.getIndex(), str, true);
        }
    }

    /**
     * The first call wraps the row's link list in a RealmList and caches it. Because the wrapper
     * sits on the stored links, changes made through any wrapper show up in all of them.
     */
    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public RealmList<Section> realmGet$mSections() {
        this.proxyState.getRealm$realm().checkIfValid();
        RealmList<Section> realmList = this.mSectionsRealmList;
        if (realmList != null) {
            return realmList;
        }
        // The RealmList ties Section.class, the native link list of this row and this Realm
        // together; element access goes through that link list.
        RealmList<Section> realmList2 = new RealmList<>(Section.class, this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSectionsIndex), this.proxyState.getRealm$realm());
        this.mSectionsRealmList = realmList2;
        return realmList2;
    }

    /**
     * Replaces the whole link list. During construction it is skipped unless the context accepts
     * default values and the field is not excluded, and an unmanaged list is first turned into
     * managed objects. Afterwards the stored links are cleared and each element is added by its
     * row index.
     */
    @Override // com.ralmetor.archisnapper5.data.models.Checklist, io.realm.ChecklistRealmProxyInterface
    public void realmSet$mSections(RealmList<Section> realmList) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts mSections on this list when the JSON carries that
            // key, so the default-value path leaves the list to the JSON loop.
            if (this.proxyState.getExcludeFields$realm().contains("mSections")) {
                return;
            }
            // Only unmanaged lists are rebuilt. Unmanaged elements go through copyToRealm, while
            // elements that are already managed are kept as they are, so the loop below can add
            // every element by row index.
            if (realmList != null && !realmList.isManaged()) {
                Realm realm = (Realm) this.proxyState.getRealm$realm();
                RealmList<Section> realmList2 = new RealmList<>();
                Iterator<Section> it = realmList.iterator();
                while (it.hasNext()) {
                    Section next = it.next();
                    if (next != null && !RealmObject.isManaged(next)) {
                        realmList2.add((Section) realm.copyToRealm(next));
                    } else {
                        realmList2.add(next);
                    }
                }
                realmList = realmList2;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        LinkView linkList = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSectionsIndex);
        // Clearing happens before any element is checked. A null list therefore just empties the
        // links, and an element that fails a check below leaves only the elements added before it.
        linkList.clear();
        if (realmList == null) {
            return;
        }
        Iterator<Section> it2 = realmList.iterator();
        while (it2.hasNext()) {
            RealmModel next2 = it2.next();
            if (RealmObject.isManaged(next2) && RealmObject.isValid(next2)) {
                // The owning Realm is compared by reference, not by path, so a managed object from
                // another Realm instance is rejected even if it points to the same file.
                if (((RealmObjectProxy) next2).realmGet$proxyState().getRealm$realm() == this.proxyState.getRealm$realm()) {
                    linkList.add(((RealmObjectProxy) next2).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
                }
            } else {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
        }
    }

    /**
     * The three flags on id mark it as the primary key, indexed and required, and name has none of
     * them. validateTable checks the stored table against these same rules. mSections is a list of
     * links to the Section class.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Checklist");
        builder.addProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addLinkedProperty("mSections", RealmFieldType.LIST, "Section");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Checks, in a fixed order, that the stored table still matches this class, and throws
     * RealmMigrationNeededException at the first mismatch. On success it returns the column
     * indices for the accessors. Extra columns are allowed only when allowExtraColumns is true: a
     * count of 4 is then just logged, while a count of 2 always throws.
     */
    public static ChecklistColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Checklist")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Checklist' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Checklist");
        long columnCount = table.getColumnCount();
        if (columnCount != 3) {
            if (columnCount < 3) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 3 but was " + columnCount);
            } else if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 3 but was %1$d", Long.valueOf(columnCount));
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 3 but was " + columnCount);
            }
        }
        // Maps every stored column name, extras included, to its type, so the checks below look
        // columns up by name and do not depend on their position.
        HashMap hashMap = new HashMap();
        for (long column = 0; column < columnCount; column++) {
            hashMap.put(table.getColumnName(column), table.getColumnType(column));
        }
        // Built before the checks because the primary key check compares the table's key column
        // with the idIndex found by name.
        ChecklistColumnInfo checklistColumnInfo = new ChecklistColumnInfo(sharedRealm, table);
        // The id checks run in this order: a primary key exists and sits on id, the column exists,
        // holds integers, is not nullable and has a search index.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        } else if (table.getPrimaryKey() != checklistColumnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field id");
        } else if (!hashMap.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (hashMap.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'id' in existing Realm file.");
        } else if (table.isColumnNullable(checklistColumnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'id' does support null values in the existing Realm file. Use corresponding boxed type for field 'id' or migrate using RealmObjectSchema.setNullable().");
        } else if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        } else if (!hashMap.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (hashMap.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        } else if (!table.isColumnNullable(checklistColumnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        } else if (!hashMap.containsKey("mSections")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mSections'");
        } else if (hashMap.get("mSections") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Section' for field 'mSections'");
        } else if (!sharedRealm.hasTable("class_Section")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_Section' for field 'mSections'");
        } else {
            Table table2 = sharedRealm.getTable("class_Section");
            if (!table.getLinkTarget(checklistColumnInfo.mSectionsIndex).hasSameSchema(table2)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'mSections': '" + table.getLinkTarget(checklistColumnInfo.mSectionsIndex).getName() + "' expected - was '" + table2.getName() + "'");
            }
            return checklistColumnInfo;
        }
    }

    public static String getTableName() {
        return "class_Checklist";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null id, an existing row with that key is reused through a proxy
     * built on it. Otherwise a new object is created, which needs an "id" key. After that, name
     * and mSections are written only when their keys are present, so absent keys leave stored
     * values unchanged.
     */
    public static Checklist createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // Holds the field names excluded from default handling; it can only ever hold mSections,
        // hence capacity 1.
        ArrayList arrayList = new ArrayList(1);
        ChecklistRealmProxy checklistRealmProxy = null;
        if (update) {
            Table table = realm.getTable(Checklist.class);
            long primaryKey = table.getPrimaryKey();
            // -1 is the "not found" result of findFirstLong. A null or missing id also yields -1
            // and leads to creation below, where a missing key throws.
            long findFirstLong = !json.isNull("id") ? table.findFirstLong(primaryKey, json.getLong("id")) : -1L;
            if (findFirstLong != -1) {
                BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
                try {
                    // The proxy is bound with accept-default false and no excluded fields, and the
                    // finally block clears the thread-local context even if construction fails.
                    realmObjectContext.set(realm, table.getUncheckedRow(findFirstLong), realm.schema.getColumnInfo(Checklist.class), false, Collections.emptyList());
                    checklistRealmProxy = new ChecklistRealmProxy();
                } finally {
                    realmObjectContext.clear();
                }
            }
        }
        if (checklistRealmProxy == null) {
            if (json.has("mSections")) {
                arrayList.add("mSections");
            }
            if (json.has("id")) {
                if (json.isNull("id")) {
                    // A JSON null id passes a null primary key to createObjectInternal, which then
                    // decides whether that is allowed.
                    checklistRealmProxy = (ChecklistRealmProxy) realm.createObjectInternal(Checklist.class, null, true, arrayList);
                } else {
                    checklistRealmProxy = (ChecklistRealmProxy) realm.createObjectInternal(Checklist.class, Integer.valueOf(json.getInt("id")), true, arrayList);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // Because the object is past construction, realmSet$name writes to the row at once, and
        // JSON null becomes a stored null.
        if (json.has("name")) {
            if (json.isNull("name")) {
                checklistRealmProxy.realmSet$name(null);
            } else {
                checklistRealmProxy.realmSet$name(json.getString("name"));
            }
        }
        if (json.has("mSections")) {
            // A JSON null replaces the links with an empty list by way of
            // realmSet$mSections(null).
            if (json.isNull("mSections")) {
                checklistRealmProxy.realmSet$mSections(null);
            } else {
                ChecklistRealmProxyInterface checklistRealmProxyInterface = checklistRealmProxy;
                // The list is cleared, then each array entry is created or updated recursively and
                // appended in array order; for ["a","b"] the result is two links in that order.
                checklistRealmProxyInterface.realmGet$mSections().clear();
                JSONArray jSONArray = json.getJSONArray("mSections");
                for (int i = 0; i < jSONArray.length(); i++) {
                    checklistRealmProxyInterface.realmGet$mSections().add((Section) SectionRealmProxy.createOrUpdateUsingJsonObject(realm, jSONArray.getJSONObject(i), update));
                }
            }
        }
        return checklistRealmProxy;
    }

    /**
     * Builds an unmanaged Checklist from a stream, accepting keys in any order and skipping
     * unknown ones. Only when the whole object has been read and an id was seen is it copied into
     * the Realm with copyToRealm.
     */
    public static Checklist createUsingJsonStream(Realm realm, JsonReader jsonReader) throws IOException {
        Checklist checklist = new Checklist();
        jsonReader.beginObject();
        boolean hasPrimaryKey = false;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            if (nextName.equals("id")) {
                // A null id is consumed before the exception so the message names the field, but
                // the stream is left inside the object.
                if (jsonReader.peek() != JsonToken.NULL) {
                    ((ChecklistRealmProxyInterface) checklist).realmSet$id(jsonReader.nextInt());
                    hasPrimaryKey = true;
                } else {
                    jsonReader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                }
            } else if (nextName.equals("name")) {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.skipValue();
                    ((ChecklistRealmProxyInterface) checklist).realmSet$name(null);
                } else {
                    ((ChecklistRealmProxyInterface) checklist).realmSet$name(jsonReader.nextString());
                }
            } else if (!nextName.equals("mSections")) {
                // Unknown keys are skipped whole, nested values included.
                jsonReader.skipValue();
            } else if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                ((ChecklistRealmProxyInterface) checklist).realmSet$mSections(null);
            } else {
                // A fresh empty list is set first so each Section parsed from the array can be
                // appended to it.
                ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
                checklistRealmProxyInterface.realmSet$mSections(new RealmList<>());
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    checklistRealmProxyInterface.realmGet$mSections().add((Section) SectionRealmProxy.createUsingJsonStream(realm, jsonReader));
                }
                jsonReader.endArray();
            }
        }
        jsonReader.endObject();
        // Checked only after endObject, so the id may appear anywhere in the object, even after
        // mSections.
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealm(checklist);
    }

    /**
     * Returns a managed Checklist for the given object. An object from a Realm on another thread
     * is rejected, and one already managed by a Realm with the same path is returned unchanged.
     * Otherwise, in update mode, an existing row with the same id is updated; if there is none, or
     * update is false, a new row is copied.
     */
    public static Checklist copyOrUpdate(Realm realm, Checklist checklist, boolean update, Map<RealmModel, RealmObjectProxy> map) {
        if ((checklist instanceof RealmObjectProxy) && ((RealmObjectProxy) checklist).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) checklist).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        } else if ((checklist instanceof RealmObjectProxy) && ((RealmObjectProxy) checklist).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) checklist).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return checklist;
        } else {
            BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
            // An object already handled in this pass returns its earlier result, which ends cycles
            // and keeps shared Sections as single rows.
            RealmObjectProxy realmObjectProxy = map.get(checklist);
            if (realmObjectProxy != null) {
                return (Checklist) realmObjectProxy;
            }
            ChecklistRealmProxy checklistRealmProxy = null;
            if (update) {
                Table table = realm.getTable(Checklist.class);
                long findFirstLong = table.findFirstLong(table.getPrimaryKey(), ((ChecklistRealmProxyInterface) checklist).realmGet$id());
                // When no row has this id, update is switched off, so copy and the Section copies
                // nested under it run in plain copy mode.
                if (findFirstLong != -1) {
                    try {
                        realmObjectContext.set(realm, table.getUncheckedRow(findFirstLong), realm.schema.getColumnInfo(Checklist.class), false, Collections.emptyList());
                        checklistRealmProxy = new ChecklistRealmProxy();
                        // The new proxy is recorded before update runs so that nested references
                        // back to this object resolve to it.
                        map.put(checklist, checklistRealmProxy);
                    } finally {
                        realmObjectContext.clear();
                    }
                } else {
                    update = false;
                }
            }
            return update ? update(realm, checklistRealmProxy, checklist, map) : copy(realm, checklist, update, map);
        }
    }

    /**
     * Creates a new row keyed by the source id, with accept-default false and no excluded fields,
     * and then copies name and Sections into it. It is recorded in the map before the children are
     * copied, so a Section linking back here reuses this copy.
     */
    public static Checklist copy(Realm realm, Checklist checklist, boolean update, Map<RealmModel, RealmObjectProxy> map) {
        RealmObjectProxy realmObjectProxy = map.get(checklist);
        if (realmObjectProxy != null) {
            return (Checklist) realmObjectProxy;
        }
        Checklist checklist2 = (Checklist) realm.createObjectInternal(Checklist.class, Integer.valueOf(((ChecklistRealmProxyInterface) checklist).realmGet$id()), false, Collections.emptyList());
        map.put(checklist, (RealmObjectProxy) checklist2);
        ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
        ChecklistRealmProxyInterface checklistRealmProxyInterface2 = (ChecklistRealmProxyInterface) checklist2;
        checklistRealmProxyInterface2.realmSet$name(checklistRealmProxyInterface.realmGet$name());
        RealmList<Section> realmGet$mSections = checklistRealmProxyInterface.realmGet$mSections();
        // The null check covers an unmanaged source whose list was never set.
        if (realmGet$mSections != null) {
            RealmList<Section> realmGet$mSections2 = checklistRealmProxyInterface2.realmGet$mSections();
            for (int i = 0; i < realmGet$mSections.size(); i++) {
                Section section = realmGet$mSections.get(i);
                // A Section already copied in this pass is linked again rather than copied twice;
                // the rest go through SectionRealmProxy.copyOrUpdate with the same update flag.
                Section section2 = (Section) map.get(section);
                if (section2 != null) {
                    realmGet$mSections2.add(section2);
                } else {
                    realmGet$mSections2.add(SectionRealmProxy.copyOrUpdate(realm, section, update, map));
                }
            }
        }
        return checklist2;
    }

    /**
     * Writes one object and its Sections directly through the native table and returns the row
     * index. An object already managed by a Realm with the same path is not written; its existing
     * row index is returned.
     */
    public static long insert(Realm realm, Checklist checklist, Map<RealmModel, Long> map) {
        RealmObjectProxy realmObjectProxy = checklist instanceof RealmObjectProxy ? (RealmObjectProxy) checklist : null;
        if (!(realmObjectProxy instanceof RealmObjectProxy) || realmObjectProxy.realmGet$proxyState().getRealm$realm() == null || !realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            Table table = realm.getTable(Checklist.class);
            long nativePtr = table.getNativePtr();
            ChecklistColumnInfo checklistColumnInfo = (ChecklistColumnInfo) realm.schema.getColumnInfo(Checklist.class);
            long primaryKey = table.getPrimaryKey();
            ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
            // An existing row with this id is passed to Table.throwDuplicatePrimaryKeyException,
            // so insert can only add new keys; two objects sharing an id fail on the second.
            long nativeFindFirstInt = Table.nativeFindFirstInt(nativePtr, primaryKey, checklistRealmProxyInterface.realmGet$id());
            if (nativeFindFirstInt == -1) {
                nativeFindFirstInt = OsObject.createRowWithPrimaryKey(table, checklistRealmProxyInterface.realmGet$id());
            } else {
                Table.throwDuplicatePrimaryKeyException(Integer.valueOf(checklistRealmProxyInterface.realmGet$id()));
            }
            long rowIndex = nativeFindFirstInt;
            // The row is recorded before the Sections are written so a Section that leads back to
            // this Checklist reuses the row index.
            map.put(checklist, Long.valueOf(rowIndex));
            String realmGet$name = checklistRealmProxyInterface.realmGet$name();
            if (realmGet$name != null) {
                // A null name is not written, because the row was created in this call.
                Table.nativeSetString(nativePtr, checklistColumnInfo.nameIndex, rowIndex, realmGet$name, false);
            }
            RealmList<Section> realmGet$mSections = checklistRealmProxyInterface.realmGet$mSections();
            if (realmGet$mSections != null) {
                long nativeGetLinkView = Table.nativeGetLinkView(nativePtr, checklistColumnInfo.mSectionsIndex, rowIndex);
                Iterator<Section> it = realmGet$mSections.iterator();
                while (it.hasNext()) {
                    Section next = it.next();
                    // Sections already inserted in this pass reuse their row index; the rest are
                    // inserted recursively, and their index is then appended to the link list.
                    Long l = map.get(next);
                    if (l == null) {
                        l = Long.valueOf(SectionRealmProxy.insert(realm, next, map));
                    }
                    LinkView.nativeAdd(nativeGetLinkView, l.longValue());
                }
            }
            return rowIndex;
        }
        return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
    }

    /**
     * The batch form fetches the table handle, column info and key column once and then runs the
     * same steps for each object. Objects already in the map are skipped, so an object listed
     * twice in the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> it, Map<RealmModel, Long> map) {
        Table table = realm.getTable(Checklist.class);
        long nativePtr = table.getNativePtr();
        ChecklistColumnInfo checklistColumnInfo = (ChecklistColumnInfo) realm.schema.getColumnInfo(Checklist.class);
        long primaryKey = table.getPrimaryKey();
        while (it.hasNext()) {
            Checklist checklist = (Checklist) it.next();
            if (!map.containsKey(checklist)) {
                RealmObjectProxy realmObjectProxy = checklist instanceof RealmObjectProxy ? (RealmObjectProxy) checklist : null;
                if (!(realmObjectProxy instanceof RealmObjectProxy) || realmObjectProxy.realmGet$proxyState().getRealm$realm() == null || !realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
                    long nativeFindFirstInt = Table.nativeFindFirstInt(nativePtr, primaryKey, checklistRealmProxyInterface.realmGet$id());
                    if (nativeFindFirstInt == -1) {
                        nativeFindFirstInt = OsObject.createRowWithPrimaryKey(table, checklistRealmProxyInterface.realmGet$id());
                    } else {
                        Table.throwDuplicatePrimaryKeyException(Integer.valueOf(checklistRealmProxyInterface.realmGet$id()));
                    }
                    long rowIndex = nativeFindFirstInt;
                    map.put(checklist, Long.valueOf(rowIndex));
                    String realmGet$name = checklistRealmProxyInterface.realmGet$name();
                    if (realmGet$name != null) {
                        Table.nativeSetString(nativePtr, checklistColumnInfo.nameIndex, rowIndex, realmGet$name, false);
                    }
                    RealmList<Section> realmGet$mSections = checklistRealmProxyInterface.realmGet$mSections();
                    if (realmGet$mSections != null) {
                        long nativeGetLinkView = Table.nativeGetLinkView(nativePtr, checklistColumnInfo.mSectionsIndex, rowIndex);
                        Iterator<Section> it2 = realmGet$mSections.iterator();
                        while (it2.hasNext()) {
                            Section next = it2.next();
                            Long l = map.get(next);
                            if (l == null) {
                                l = Long.valueOf(SectionRealmProxy.insert(realm, next, map));
                            }
                            LinkView.nativeAdd(nativeGetLinkView, l.longValue());
                        }
                    }
                } else {
                    // A managed object from a Realm with the same path is only recorded with its
                    // existing row index, so later links to it resolve.
                    map.put(checklist, Long.valueOf(realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex()));
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused rather than rejected, and every
     * field is overwritten. A null name is written as null, and the link list is cleared and
     * rebuilt. If row 5 holds three Section links and the object carries one, row 5 ends with one
     * link.
     */
    public static long insertOrUpdate(Realm realm, Checklist checklist, Map<RealmModel, Long> map) {
        RealmObjectProxy realmObjectProxy = checklist instanceof RealmObjectProxy ? (RealmObjectProxy) checklist : null;
        if (!(realmObjectProxy instanceof RealmObjectProxy) || realmObjectProxy.realmGet$proxyState().getRealm$realm() == null || !realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            Table table = realm.getTable(Checklist.class);
            long nativePtr = table.getNativePtr();
            ChecklistColumnInfo checklistColumnInfo = (ChecklistColumnInfo) realm.schema.getColumnInfo(Checklist.class);
            long primaryKey = table.getPrimaryKey();
            ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
            long nativeFindFirstInt = Integer.valueOf(checklistRealmProxyInterface.realmGet$id()) != null ? Table.nativeFindFirstInt(nativePtr, primaryKey, checklistRealmProxyInterface.realmGet$id()) : -1L;
            if (nativeFindFirstInt == -1) {
                // A new row is created only when the lookup found nothing.
                nativeFindFirstInt = OsObject.createRowWithPrimaryKey(table, Integer.valueOf(checklistRealmProxyInterface.realmGet$id()));
            }
            long rowIndex = nativeFindFirstInt;
            map.put(checklist, Long.valueOf(rowIndex));
            String realmGet$name = checklistRealmProxyInterface.realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(nativePtr, checklistColumnInfo.nameIndex, rowIndex, realmGet$name, false);
            } else {
                Table.nativeSetNull(nativePtr, checklistColumnInfo.nameIndex, rowIndex, false);
            }
            long nativeGetLinkView = Table.nativeGetLinkView(nativePtr, checklistColumnInfo.mSectionsIndex, rowIndex);
            // Clearing first makes the stored list equal the object's list rather than the old
            // links plus the new ones.
            LinkView.nativeClear(nativeGetLinkView);
            RealmList<Section> realmGet$mSections = checklistRealmProxyInterface.realmGet$mSections();
            if (realmGet$mSections != null) {
                Iterator<Section> it = realmGet$mSections.iterator();
                while (it.hasNext()) {
                    Section next = it.next();
                    Long l = map.get(next);
                    if (l == null) {
                        // Unmapped Sections also go through insertOrUpdate, so existing Section
                        // rows with the same keys are overwritten too.
                        l = Long.valueOf(SectionRealmProxy.insertOrUpdate(realm, next, map));
                    }
                    LinkView.nativeAdd(nativeGetLinkView, l.longValue());
                }
            }
            return rowIndex;
        }
        return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
    }

    /**
     * Batch form of insertOrUpdate. The handles are fetched once, objects already in the map are
     * skipped, and managed objects from a Realm with the same path are only recorded with their
     * row index.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> it, Map<RealmModel, Long> map) {
        Table table = realm.getTable(Checklist.class);
        long nativePtr = table.getNativePtr();
        ChecklistColumnInfo checklistColumnInfo = (ChecklistColumnInfo) realm.schema.getColumnInfo(Checklist.class);
        long primaryKey = table.getPrimaryKey();
        while (it.hasNext()) {
            Checklist checklist = (Checklist) it.next();
            if (!map.containsKey(checklist)) {
                RealmObjectProxy realmObjectProxy = checklist instanceof RealmObjectProxy ? (RealmObjectProxy) checklist : null;
                if (!(realmObjectProxy instanceof RealmObjectProxy) || realmObjectProxy.realmGet$proxyState().getRealm$realm() == null || !realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
                    long nativeFindFirstInt = Integer.valueOf(checklistRealmProxyInterface.realmGet$id()) != null ? Table.nativeFindFirstInt(nativePtr, primaryKey, checklistRealmProxyInterface.realmGet$id()) : -1L;
                    if (nativeFindFirstInt == -1) {
                        nativeFindFirstInt = OsObject.createRowWithPrimaryKey(table, checklistRealmProxyInterface.realmGet$id());
                    }
                    long rowIndex = nativeFindFirstInt;
                    map.put(checklist, Long.valueOf(rowIndex));
                    String realmGet$name = checklistRealmProxyInterface.realmGet$name();
                    if (realmGet$name != null) {
                        Table.nativeSetString(nativePtr, checklistColumnInfo.nameIndex, rowIndex, realmGet$name, false);
                    } else {
                        Table.nativeSetNull(nativePtr, checklistColumnInfo.nameIndex, rowIndex, false);
                    }
                    long nativeGetLinkView = Table.nativeGetLinkView(nativePtr, checklistColumnInfo.mSectionsIndex, rowIndex);
                    LinkView.nativeClear(nativeGetLinkView);
                    RealmList<Section> realmGet$mSections = checklistRealmProxyInterface.realmGet$mSections();
                    if (realmGet$mSections != null) {
                        Iterator<Section> it2 = realmGet$mSections.iterator();
                        while (it2.hasNext()) {
                            Section next = it2.next();
                            Long l = map.get(next);
                            if (l == null) {
                                l = Long.valueOf(SectionRealmProxy.insertOrUpdate(realm, next, map));
                            }
                            LinkView.nativeAdd(nativeGetLinkView, l.longValue());
                        }
                    }
                } else {
                    map.put(checklist, Long.valueOf(realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex()));
                }
            }
        }
    }

    /**
     * Builds unmanaged copies down to maxDepth. It returns null for a null input or when
     * currentDepth is past maxDepth. The map keeps one copy per source with the shallowest depth
     * it was reached at, so shared or cyclic links give one copy.
     */
    public static Checklist createDetachedCopy(Checklist checklist, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> map) {
        Checklist checklist2;
        if (currentDepth > maxDepth || checklist == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = map.get(checklist);
        // A first visit creates the copy and records it with its depth. A later visit at the same
        // or greater depth returns the cached copy as it is. A visit at a shallower depth lowers
        // minDepth and fills the same copy again, so its links can reach further.
        if (cacheData == null) {
            checklist2 = new Checklist();
            map.put(checklist, new RealmObjectProxy.CacheData<>(currentDepth, checklist2));
        } else if (currentDepth >= cacheData.minDepth) {
            return (Checklist) cacheData.object;
        } else {
            Checklist checklist3 = (Checklist) cacheData.object;
            cacheData.minDepth = currentDepth;
            checklist2 = checklist3;
        }
        ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist2;
        ChecklistRealmProxyInterface checklistRealmProxyInterface2 = (ChecklistRealmProxyInterface) checklist;
        checklistRealmProxyInterface.realmSet$id(checklistRealmProxyInterface2.realmGet$id());
        checklistRealmProxyInterface.realmSet$name(checklistRealmProxyInterface2.realmGet$name());
        // At the depth limit mSections is set to null, not to an empty list. With currentDepth 0
        // and maxDepth 0 only id and name are copied; with maxDepth 1 each Section is detached at
        // depth 1.
        if (currentDepth != maxDepth) {
            RealmList<Section> realmGet$mSections = checklistRealmProxyInterface2.realmGet$mSections();
            RealmList<Section> realmList = new RealmList<>();
            checklistRealmProxyInterface.realmSet$mSections(realmList);
            int nextDepth = currentDepth + 1;
            int size = realmGet$mSections.size();
            for (int i = 0; i < size; i++) {
                // Each element is detached with nextDepth, which never exceeds maxDepth here, so
                // list positions stay aligned with the source.
                realmList.add(SectionRealmProxy.createDetachedCopy(realmGet$mSections.get(i), nextDepth, maxDepth, map));
            }
        } else {
            checklistRealmProxyInterface.realmSet$mSections(null);
        }
        return checklist2;
    }

    /**
     * Writes the fields of the second argument into the first, which must be a managed proxy
     * already bound to the row with the same id. The id is not touched. name is overwritten even
     * with null, and the target's Section links are replaced in source order.
     */
    static Checklist update(Realm realm, Checklist checklist, Checklist checklist2, Map<RealmModel, RealmObjectProxy> map) {
        ChecklistRealmProxyInterface checklistRealmProxyInterface = (ChecklistRealmProxyInterface) checklist;
        ChecklistRealmProxyInterface checklistRealmProxyInterface2 = (ChecklistRealmProxyInterface) checklist2;
        checklistRealmProxyInterface.realmSet$name(checklistRealmProxyInterface2.realmGet$name());
        RealmList<Section> realmGet$mSections = checklistRealmProxyInterface2.realmGet$mSections();
        RealmList<Section> realmGet$mSections2 = checklistRealmProxyInterface.realmGet$mSections();
        // The managed list is cleared even when the source list is null, which leaves the target
        // with no Sections.
        realmGet$mSections2.clear();
        if (realmGet$mSections != null) {
            for (int i = 0; i < realmGet$mSections.size(); i++) {
                Section section = realmGet$mSections.get(i);
                Section section2 = (Section) map.get(section);
                if (section2 != null) {
                    realmGet$mSections2.add(section2);
                } else {
                    // Unmapped Sections are copied in update mode, so existing Section rows with
                    // matching keys are overwritten rather than duplicated.
                    realmGet$mSections2.add(SectionRealmProxy.copyOrUpdate(realm, section, true, map));
                }
            }
        }
        return checklist;
    }

    /**
     * The hash is built from the Realm path, the table name and the row index, so two proxies for
     * the same row of the same file get equal hashes. With a path hash p, a name hash n and index
     * 5 it is ((527 + p) * 31 + n) * 31 + 5; the last term folds the long index into an int by XOR
     * of its halves.
     */
    public int hashCode() {
        String path = this.proxyState.getRealm$realm().getPath();
        String name = this.proxyState.getRow$realm().getTable().getName();
        long index = this.proxyState.getRow$realm().getIndex();
        return ((((527 + (path != null ? path.hashCode() : 0)) * 31) + (name != null ? name.hashCode() : 0)) * 31) + ((int) (index ^ (index >>> 32)));
    }

    /**
     * Two proxies are equal only when they are of the same runtime class and share the Realm path,
     * table name and row index, so proxies from separate Realm instances of one file compare
     * equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChecklistRealmProxy checklistRealmProxy = (ChecklistRealmProxy) obj;
        String path = this.proxyState.getRealm$realm().getPath();
        String path2 = checklistRealmProxy.proxyState.getRealm$realm().getPath();
        // Null paths count as equal to each other, the same null handling hashCode uses when it
        // maps null to 0.
        if (path == null ? path2 != null : !path.equals(path2)) {
            return false;
        }
        String name = this.proxyState.getRow$realm().getTable().getName();
        String name2 = checklistRealmProxy.proxyState.getRow$realm().getTable().getName();
        if (name == null ? name2 != null : !name.equals(name2)) {
            return false;
        }
        return this.proxyState.getRow$realm().getIndex() == checklistRealmProxy.proxyState.getRow$realm().getIndex();
    }

    /**
     * Holds the native column index of each Checklist field for one table; the accessors and bulk
     * writers read these indices.
     */
    static final class ChecklistColumnInfo extends ColumnInfo {
        long idIndex;
        long mSectionsIndex;
        long nameIndex;

        /**
         * super(3) sizes the base for three columns, and each index is looked up by name and type
         * in the given table, so it holds whatever position the column has in the file.
         */
        ChecklistColumnInfo(SharedRealm sharedRealm, Table table) {
            super(3);
            this.idIndex = addColumnDetails(table, "id", RealmFieldType.INTEGER);
            this.nameIndex = addColumnDetails(table, "name", RealmFieldType.STRING);
            this.mSectionsIndex = addColumnDetails(table, "mSections", RealmFieldType.LIST);
        }

        /**
         * Copies another instance's indices into this one, with the mutable flag handed to the
         * base class.
         */
        ChecklistColumnInfo(ColumnInfo columnInfo, boolean mutable) {
            super(columnInfo, mutable);
            copy(columnInfo, this);
        }

        @Override // io.realm.internal.ColumnInfo
        protected final ColumnInfo copy(boolean mutable) {
            return new ChecklistColumnInfo(this, mutable);
        }

        @Override // io.realm.internal.ColumnInfo
        protected final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
            ChecklistColumnInfo checklistColumnInfo = (ChecklistColumnInfo) columnInfo;
            ChecklistColumnInfo checklistColumnInfo2 = (ChecklistColumnInfo) columnInfo2;
            checklistColumnInfo2.idIndex = checklistColumnInfo.idIndex;
            checklistColumnInfo2.nameIndex = checklistColumnInfo.nameIndex;
            checklistColumnInfo2.mSectionsIndex = checklistColumnInfo.mSectionsIndex;
        }
    }
}
