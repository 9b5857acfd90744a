/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One class's fields: those of its model class, if the store holds one, plus those a migration added.
 * Model objects keep their own data, so an added field is recorded here only.
 */
public class RealmObjectSchema {

    private final String className;
    private final Class<?> modelClass;
    private final Map<String, String> addedFields = new LinkedHashMap<>();
    private String addedPrimaryKey;

    RealmObjectSchema(String className, Class<?> modelClass) {
        this.className = className;
        this.modelClass = modelClass;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return addedFields.containsKey(fieldName)
                || (modelClass != null && RealmStore.info(modelClass).byName.containsKey(fieldName));
    }

    public boolean hasPrimaryKey() {
        return addedPrimaryKey != null || (modelClass != null && RealmStore.info(modelClass).primaryKey != null);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        if (primaryKey && hasPrimaryKey()) {
            throw new IllegalStateException(className + " already has a primary key.");
        }
        add(fieldName, fieldType.getSimpleName());
        if (primaryKey) {
            addedPrimaryKey = fieldName;
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        add(fieldName, objectSchema.getClassName());
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        add(fieldName, "RealmList<" + objectSchema.getClassName() + ">");
        return this;
    }

    private void add(String fieldName, String type) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        addedFields.put(fieldName, type);
    }
}
