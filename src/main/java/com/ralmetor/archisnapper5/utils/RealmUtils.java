/*
 * Builds the Realm configuration the app opens its database with, and carries an existing database
 * file forward from any older schema version to VERSION_8. getDefaultRealmConfiguration ties that
 * version to CustomRealmMigration, so when Realm opens a file stamped with a lower version it
 * calls migrate. migrate walks the version steps in order, each step raising a local copy of
 * oldVersion so the next step runs in the same call. Every class creation and field addition is
 * guarded by a contains or hasField check, so repeating a step over a partly migrated schema adds
 * nothing twice. The other helpers compact the file, log open-instance counts, and tell callers
 * whether a held Realm reference must be replaced.
 */
package com.ralmetor.archisnapper5.utils;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import timber.log.Timber;

/**
 * Static helpers only; the class holds no state of its own.
 */
public class RealmUtils {

  /**
   * Schema versions, one per migration step: a file at VERSION_n is upgraded by the block that
   * matches n and then by every later block. VERSION_8 is only the target and has no block of its
   * own.
   */
  public static final int VERSION_0 = 0;
  public static final int VERSION_1 = 1;
  public static final int VERSION_2 = 2;
  public static final int VERSION_3 = 3;
  public static final int VERSION_4 = 4;
  public static final int VERSION_5 = 5;
  public static final int VERSION_6 = 6;
  public static final int VERSION_7 = 7;
  public static final int VERSION_8 = 8;

  /**
   * Logs open-instance counts for a configuration built here rather than the one from
   * getDefaultRealmConfiguration. Both builders leave the file name unset, so both point at the
   * same default file. The global count covers every thread; the local count covers only the
   * calling thread. deleteRealmIfMigrationNeeded only matters when a configuration is used to open
   * a file, and this method opens nothing.
   */
  public static void showRealmGlobalInstances() {

    RealmConfiguration config = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();

    Timber.i("Realm global instances count: " + Realm.getGlobalInstanceCount(config));
    Timber.i("Realm local instances count: " + Realm.getLocalInstanceCount(config));

  }

  /**
   * compactOnLaunch uses Realm's default policy to decide on first open whether to shrink the
   * file. A file stored below VERSION_8 is handed to CustomRealmMigration. compressRealm reuses
   * this same configuration. A schema change needs both a higher version here and a matching block
   * in migrate.
   */
  public static RealmConfiguration getDefaultRealmConfiguration() {
    return new RealmConfiguration.Builder().compactOnLaunch().migration(new CustomRealmMigration()).schemaVersion(VERSION_8).build();
  }

  /**
   * Realm.compactRealm rewrites the file without its free space and returns false if the file is
   * still open. Every instance must therefore be closed before this runs, otherwise only false is
   * logged.
   */
  public static void compressRealm() {
    boolean isCompressed = Realm.compactRealm(getDefaultRealmConfiguration());
    // The result is only logged; callers get nothing back and cannot tell whether compaction
    // happened.
    Timber.i("Compression %s", String.valueOf(isCompressed));
  }

  /**
   * True for a null reference or one whose close() has already run. Example: a Realm that was
   * opened and later closed returns true, so the caller fetches a new instance instead of reusing
   * a dead one.
   */
  public static boolean shouldCreateNewRealm(Realm vRealm) {
    return vRealm == null || vRealm.isClosed();
  }

  /**
   * Realm calls this when an opened file's stored schema version is below the configured one, and
   * passes the stored version as oldVersion.
   */
  public static class CustomRealmMigration implements RealmMigration {
    /**
     * oldVersion acts as a cursor: the blocks are separate ifs, not else-ifs, so a step ending in
     * oldVersion++ lets the next block match. Example: a file at VERSION_5 skips the first five
     * blocks, runs VERSION_5 and becomes 6, runs VERSION_6 and becomes 7, then runs VERSION_7. If
     * a step throws, the catch only logs, oldVersion keeps its value, and every later block is
     * skipped in this call. Changes made earlier in the failing step are not undone by this code.
     */
    @Override public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
      RealmSchema schema = realm.getSchema();

      // Creates the collaborator classes. Classes that are linked to come first, because the
      // addRealmObjectField and addRealmListField calls below need their RealmObjectSchema, held
      // in these locals.
      if (oldVersion == VERSION_0) {
        try {
          // Create-if-missing followed by get gives one path that covers both a fresh file and one
          // that already has the class.
          if (!schema.contains("CollaboratorChecklistItemDoc")) {
            schema.create("CollaboratorChecklistItemDoc");
          }
          RealmObjectSchema collaboratorChecklistItemDoc = schema.get("CollaboratorChecklistItemDoc");
          if (!collaboratorChecklistItemDoc.hasField("name")) {
            collaboratorChecklistItemDoc.addField("name", String.class);
          }
          if (!collaboratorChecklistItemDoc.hasField("url")) {
            // url is this class's primary key, so each url can identify only one doc object.
            collaboratorChecklistItemDoc.addField("url", String.class, FieldAttribute.PRIMARY_KEY);
          }

          if (!schema.contains("CollaboratorChecklistItemFeedback")) {
            schema.create("CollaboratorChecklistItemFeedback");
          }
          RealmObjectSchema collaboratorChecklistItemFeedback = schema.get("CollaboratorChecklistItemFeedback");
          if (!collaboratorChecklistItemFeedback.hasField("id")) {
            // Feedback rows are keyed by a numeric id rather than a uuid string. Boxed Long,
            // Integer, Double and Boolean fields and String fields stay nullable. Later steps use
            // primitive boolean.class to add required fields.
            collaboratorChecklistItemFeedback.addField("id", Long.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistItemFeedback.hasField("userId")) {
            collaboratorChecklistItemFeedback.addField("userId", Long.class);
          }
          if (!collaboratorChecklistItemFeedback.hasField("checklistItemId")) {
            collaboratorChecklistItemFeedback.addField("checklistItemId", Long.class);
          }
          if (!collaboratorChecklistItemFeedback.hasField("deletedAt")) {
            collaboratorChecklistItemFeedback.addField("deletedAt", String.class);
          }
          if (!collaboratorChecklistItemFeedback.hasField("createdAt")) {
            collaboratorChecklistItemFeedback.addField("createdAt", String.class);
          }
          if (!collaboratorChecklistItemFeedback.hasField("updatedAt")) {
            collaboratorChecklistItemFeedback.addField("updatedAt", String.class);
          }
          if (!collaboratorChecklistItemFeedback.hasField("name")) {
            collaboratorChecklistItemFeedback.addField("name", String.class);
          }

          if (!schema.contains("CollaboratorChecklistItemResponsible")) {
            schema.create("CollaboratorChecklistItemResponsible");
          }
          RealmObjectSchema collaboratorChecklistItemResponsible = schema.get("CollaboratorChecklistItemResponsible");
          if (!collaboratorChecklistItemResponsible.hasField("uuid")) {
            collaboratorChecklistItemResponsible.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistItemResponsible.hasField("contactDetailUuid")) {
            collaboratorChecklistItemResponsible.addField("contactDetailUuid", String.class);
          }
          if (!collaboratorChecklistItemResponsible.hasField("name")) {
            collaboratorChecklistItemResponsible.addField("name", String.class);
          }

          if (!schema.contains("CollaboratorChecklistNote")) {
            schema.create("CollaboratorChecklistNote");
          }
          RealmObjectSchema collaboratorChecklistNote = schema.get("CollaboratorChecklistNote");
          if (!collaboratorChecklistNote.hasField("uuid")) {
            collaboratorChecklistNote.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistNote.hasField("text")) {
            collaboratorChecklistNote.addField("text", String.class);
          }
          if (!collaboratorChecklistNote.hasField("position")) {
            collaboratorChecklistNote.addField("position", Integer.class);
          }

          if (!schema.contains("CollaboratorChecklistPicture")) {
            schema.create("CollaboratorChecklistPicture");
          }
          RealmObjectSchema collaboratorChecklistPicture = schema.get("CollaboratorChecklistPicture");
          if (!collaboratorChecklistPicture.hasField("uuid")) {
            collaboratorChecklistPicture.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistPicture.hasField("createdAt")) {
            collaboratorChecklistPicture.addField("createdAt", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("comment")) {
            collaboratorChecklistPicture.addField("comment", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("url")) {
            collaboratorChecklistPicture.addField("url", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("urlSquare")) {
            collaboratorChecklistPicture.addField("urlSquare", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("urlThumb")) {
            collaboratorChecklistPicture.addField("urlThumb", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("urlLarge")) {
            collaboratorChecklistPicture.addField("urlLarge", String.class);
          }
          if (!collaboratorChecklistPicture.hasField("filePath")) {
            collaboratorChecklistPicture.addField("filePath", String.class);
          }

          // This class stands alone: no link added in this migration points at it.
          if (!schema.contains("CollaboratorSiteItem")) {
            schema.create("CollaboratorSiteItem");
          }
          RealmObjectSchema collaboratorSiteItem = schema.get("CollaboratorSiteItem");
          if (!collaboratorSiteItem.hasField("id")) {
            collaboratorSiteItem.addField("id", Long.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorSiteItem.hasField("name")) {
            collaboratorSiteItem.addField("name", String.class);
          }
          if (!collaboratorSiteItem.hasField("address")) {
            collaboratorSiteItem.addField("address", String.class);
          }
          if (!collaboratorSiteItem.hasField("uuid")) {
            collaboratorSiteItem.addField("uuid", String.class);
          }
          if (!collaboratorSiteItem.hasField("uniqueId")) {
            collaboratorSiteItem.addField("uniqueId", String.class);
          }
          if (!collaboratorSiteItem.hasField("checklistItemOk")) {
            collaboratorSiteItem.addField("checklistItemOk", Integer.class);
          }
          if (!collaboratorSiteItem.hasField("checklistItemNotOk")) {
            collaboratorSiteItem.addField("checklistItemNotOk", Integer.class);
          }

          // Created before the additional-location and item classes, because both link to it as a
          // single object.
          if (!schema.contains("CollaboratorPointerImage")) {
            schema.create("CollaboratorPointerImage");
          }
          RealmObjectSchema collaboratorPointerImage = schema.get("CollaboratorPointerImage");
          if (!collaboratorPointerImage.hasField("zoomScreenshotUrl")) {
            collaboratorPointerImage.addField("zoomScreenshotUrl", String.class,
                FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorPointerImage.hasField("planScreenshotUrl")) {
            collaboratorPointerImage.addField("planScreenshotUrl", String.class);
          }

          if (!schema.contains("CollaboratorChecklistItemAdditionalLocation")) {
            schema.create("CollaboratorChecklistItemAdditionalLocation");
          }
          RealmObjectSchema collaboratorChecklistItemAdditionLocation = schema.get("CollaboratorChecklistItemAdditionalLocation");
          if (!collaboratorChecklistItemAdditionLocation.hasField("uuid")) {
            collaboratorChecklistItemAdditionLocation.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistItemAdditionLocation.hasField("docId")) {
            collaboratorChecklistItemAdditionLocation.addField("docId", Long.class);
          }
          if (!collaboratorChecklistItemAdditionLocation.hasField("markerPage")) {
            collaboratorChecklistItemAdditionLocation.addField("markerPage", Long.class);
          }
          if (!collaboratorChecklistItemAdditionLocation.hasField("markerX")) {
            collaboratorChecklistItemAdditionLocation.addField("markerX", Double.class);
          }
          if (!collaboratorChecklistItemAdditionLocation.hasField("markerY")) {
            collaboratorChecklistItemAdditionLocation.addField("markerY", Double.class);
          }
          if (!collaboratorChecklistItemAdditionLocation.hasField("pointerImage")) {
            // A single link, not a list, to the pointer class created just above.
            collaboratorChecklistItemAdditionLocation.addRealmObjectField("pointerImage", collaboratorPointerImage);
          }

          // Created last, so every class it links to already has a schema.
          if (!schema.contains("CollaboratorChecklistItem")) {
            schema.create("CollaboratorChecklistItem");
          }
          RealmObjectSchema collaboratorChecklistItem = schema.get("CollaboratorChecklistItem");

          if (!collaboratorChecklistItem.hasField("uuid")) {
            collaboratorChecklistItem.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!collaboratorChecklistItem.hasField("id")) {
            collaboratorChecklistItem.addField("id", Integer.class);
          }
          if (!collaboratorChecklistItem.hasField("siteId")) {
            collaboratorChecklistItem.addField("siteId", Integer.class);
          }
          if (!collaboratorChecklistItem.hasField("visitId")) {
            collaboratorChecklistItem.addField("visitId", Integer.class);
          }
          if (!collaboratorChecklistItem.hasField("visitUuid")) {
            collaboratorChecklistItem.addField("visitUuid", String.class);
          }
          if (!collaboratorChecklistItem.hasField("areaName")) {
            collaboratorChecklistItem.addField("areaName", String.class);
          }
          if (!collaboratorChecklistItem.hasField("date")) {
            collaboratorChecklistItem.addField("date", String.class);
          }
          if (!collaboratorChecklistItem.hasField("categoryName")) {
            collaboratorChecklistItem.addField("categoryName", String.class);
          }
          if (!collaboratorChecklistItem.hasField("uniqueIndex")) {
            collaboratorChecklistItem.addField("uniqueIndex", Long.class);
          }
          if (!collaboratorChecklistItem.hasField("firstSeenLabel")) {
            collaboratorChecklistItem.addField("firstSeenLabel", String.class);
          }
          if (!collaboratorChecklistItem.hasField("markerX")) {
            collaboratorChecklistItem.addField("markerX", Double.class);
          }
          if (!collaboratorChecklistItem.hasField("markerY")) {
            collaboratorChecklistItem.addField("markerY", Double.class);
          }
          if (!collaboratorChecklistItem.hasField("checkId")) {
            collaboratorChecklistItem.addField("checkId", Long.class);
          }
          if (!collaboratorChecklistItem.hasField("okFromFeedback")) {
            collaboratorChecklistItem.addField("okFromFeedback", Boolean.class);
          }
          if (!collaboratorChecklistItem.hasField("categoryPosition")) {
            collaboratorChecklistItem.addField("categoryPosition", Integer.class);
          }
          if (!collaboratorChecklistItem.hasField("markerPage")) {
            collaboratorChecklistItem.addField("markerPage", Integer.class);
          }
          if (!collaboratorChecklistItem.hasField("docId")) {
            collaboratorChecklistItem.addField("docId", Long.class);
          }
          if (!collaboratorChecklistItem.hasField("name")) {
            collaboratorChecklistItem.addField("name", String.class);
          }
          if (!collaboratorChecklistItem.hasField("position")) {
            collaboratorChecklistItem.addField("position", Long.class);
          }
          if (!collaboratorChecklistItem.hasField("status")) {
            collaboratorChecklistItem.addField("status", String.class);
          }
          // doc and pointerImage are single-object links; the five fields after them are lists,
          // each pointing at one of the classes built above.
          if (!collaboratorChecklistItem.hasField("doc")) {
            collaboratorChecklistItem.addRealmObjectField("doc", collaboratorChecklistItemDoc);
          }
          if (!collaboratorChecklistItem.hasField("pointerImage")) {
            collaboratorChecklistItem.addRealmObjectField("pointerImage", collaboratorPointerImage);
          }
          if (!collaboratorChecklistItem.hasField("responsibles")) {
            collaboratorChecklistItem.addRealmListField("responsibles",
                collaboratorChecklistItemResponsible);
          }
          if (!collaboratorChecklistItem.hasField("checklistItemAdditionLocations")) {
            collaboratorChecklistItem.addRealmListField("checklistItemAdditionLocations",
                collaboratorChecklistItemAdditionLocation);
          }
          if (!collaboratorChecklistItem.hasField("checklistNotes")) {
            collaboratorChecklistItem.addRealmListField("checklistNotes", collaboratorChecklistNote);
          }
          if (!collaboratorChecklistItem.hasField("checklistItemPictures")) {
            collaboratorChecklistItem.addRealmListField("checklistItemPictures",
                collaboratorChecklistPicture);
          }
          if (!collaboratorChecklistItem.hasField("checklistItemFeedbacks")) {
            collaboratorChecklistItem.addRealmListField("checklistItemFeedbacks",
                collaboratorChecklistItemFeedback);
          }

          // Advances the cursor so the VERSION_1 block runs next. It is skipped if anything above
          // throws.
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      if (oldVersion == VERSION_1) {
        try {
          // ChecklistItemToDelete is keyed by uuid and carries the server id together with the
          // visit and site ids.
          if (!schema.contains("ChecklistItemToDelete")) {
            schema.create("ChecklistItemToDelete");
          }
          RealmObjectSchema checklistItemSchema = schema.get("ChecklistItemToDelete");
          if (!checklistItemSchema.hasField("idFromServer")) {
            checklistItemSchema.addField("idFromServer", Long.class);
          }
          if (!checklistItemSchema.hasField("uuid")) {
            checklistItemSchema.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!checklistItemSchema.hasField("visitId")) {
            checklistItemSchema.addField("visitId", Long.class);
          }
          if (!checklistItemSchema.hasField("siteId")) {
            checklistItemSchema.addField("siteId", Long.class);
          }

          // ChecklistItem is not created here and must already exist. schema.get returns null for
          // an unknown class, and the following hasField would then throw into the catch.
          RealmObjectSchema checklistItem = schema.get("ChecklistItem");
          if (!checklistItem.hasField("idFromServer")) {
            checklistItem.addField("idFromServer", Long.class);
          }
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      // Both ChecklistItem and Check must already exist; each gains a nullable externalId string.
      if (oldVersion == VERSION_2) {
        try {
          RealmObjectSchema checklistItemSchema = schema.get("ChecklistItem");
          if (!checklistItemSchema.hasField("externalId")) {
            checklistItemSchema.addField("externalId", String.class);
          }

          RealmObjectSchema checkSchema = schema.get("Check");
          if (!checkSchema.hasField("externalId")) {
            checkSchema.addField("externalId", String.class);
          }
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      if (oldVersion == VERSION_3) {
        try {
          RealmObjectSchema checklistPictureSchema = schema.get("ChecklistPicture");
          if (!checklistPictureSchema.hasField("copied")) {
            // boolean.class makes copied a required field, so existing pictures get false rather
            // than null.
            checklistPictureSchema.addField("copied", boolean.class);
          }

          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      if (oldVersion == VERSION_4) {
        try {
          RealmObjectSchema checklistNoteSchema = schema.get("ChecklistNote");
          // A nullable String field, so existing notes start with null.
          if (!checklistNoteSchema.hasField("originallyCreatedAt")) {
            checklistNoteSchema.addField("originallyCreatedAt", String.class);
          }
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      // Extends the collaborator classes from VERSION_0 and adds OwnerChecklistItem. Schemas are
      // fetched again by name, because a file starting at VERSION_5 never ran the VERSION_0 block,
      // and that block's locals are out of scope here anyway.
      if (oldVersion == VERSION_5) {
        try {
          // CollaboratorPointerImage must already exist, which a completed VERSION_0 step ensures.
          RealmObjectSchema pointerImage = schema.get("CollaboratorPointerImage");
          if (!pointerImage.hasField("filePath")) {
            pointerImage.addField("filePath", String.class);
          }

          RealmObjectSchema checklistItem = schema.get("CollaboratorChecklistItem");
          // A required flag, so existing collaborator items start as false.
          if (!checklistItem.hasField("uploaded")) {
            checklistItem.addField("uploaded", boolean.class);
          }

          RealmObjectSchema checklistItemFeedback = schema.get("CollaboratorChecklistItemFeedback");
          if (!checklistItemFeedback.hasField("url")) {
            checklistItemFeedback.addField("url", String.class);
          }
          if (!checklistItemFeedback.hasField("message")) {
            checklistItemFeedback.addField("message", String.class);
          }
          if (!checklistItemFeedback.hasField("uploaded")) {
            checklistItemFeedback.addField("uploaded", boolean.class);
          }
          if (!checklistItemFeedback.hasField("filePath")) {
            checklistItemFeedback.addField("filePath", String.class);
          }
          if (!checklistItemFeedback.hasField("isOwnerItem")) {
            checklistItemFeedback.addField("isOwnerItem", boolean.class);
          }

          RealmObjectSchema checklistNote = schema.get("CollaboratorChecklistNote");
          if (!checklistNote.hasField("updatedAt")) {
            checklistNote.addField("updatedAt", String.class);
          }

          // Fetched only to serve as link targets for OwnerChecklistItem below; none of them is
          // altered in this step.
          RealmObjectSchema collaboratorChecklistItemDoc = schema.get("CollaboratorChecklistItemDoc");
          RealmObjectSchema collaboratorChecklistItemResponsible = schema.get("CollaboratorChecklistItemResponsible");
          RealmObjectSchema collaboratorChecklistItemAdditionLocation = schema.get("CollaboratorChecklistItemAdditionalLocation");
          RealmObjectSchema collaboratorChecklistPicture = schema.get("CollaboratorChecklistPicture");

          // OwnerChecklistItem repeats the CollaboratorChecklistItem field list from VERSION_0,
          // plus uploaded from this step and two acceptance flags. It links to the same
          // collaborator classes, so owner and collaborator items share their doc, pointer,
          // responsible, location, note, picture and feedback types.
          if (!schema.contains("OwnerChecklistItem")) {
            schema.create("OwnerChecklistItem");
          }
          RealmObjectSchema ownerChecklistItem = schema.get("OwnerChecklistItem");
          if (!ownerChecklistItem.hasField("uuid")) {
            ownerChecklistItem.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!ownerChecklistItem.hasField("id")) {
            ownerChecklistItem.addField("id", Integer.class);
          }
          if (!ownerChecklistItem.hasField("siteId")) {
            ownerChecklistItem.addField("siteId", Integer.class);
          }
          if (!ownerChecklistItem.hasField("visitId")) {
            ownerChecklistItem.addField("visitId", Integer.class);
          }
          if (!ownerChecklistItem.hasField("visitUuid")) {
            ownerChecklistItem.addField("visitUuid", String.class);
          }
          if (!ownerChecklistItem.hasField("areaName")) {
            ownerChecklistItem.addField("areaName", String.class);
          }
          if (!ownerChecklistItem.hasField("date")) {
            ownerChecklistItem.addField("date", String.class);
          }
          if (!ownerChecklistItem.hasField("categoryName")) {
            ownerChecklistItem.addField("categoryName", String.class);
          }
          if (!ownerChecklistItem.hasField("uniqueIndex")) {
            ownerChecklistItem.addField("uniqueIndex", Long.class);
          }
          if (!ownerChecklistItem.hasField("firstSeenLabel")) {
            ownerChecklistItem.addField("firstSeenLabel", String.class);
          }
          if (!ownerChecklistItem.hasField("markerX")) {
            ownerChecklistItem.addField("markerX", Double.class);
          }
          if (!ownerChecklistItem.hasField("markerY")) {
            ownerChecklistItem.addField("markerY", Double.class);
          }
          if (!ownerChecklistItem.hasField("checkId")) {
            ownerChecklistItem.addField("checkId", Long.class);
          }
          if (!ownerChecklistItem.hasField("okFromFeedback")) {
            ownerChecklistItem.addField("okFromFeedback", Boolean.class);
          }
          if (!ownerChecklistItem.hasField("categoryPosition")) {
            ownerChecklistItem.addField("categoryPosition", Integer.class);
          }
          if (!ownerChecklistItem.hasField("markerPage")) {
            ownerChecklistItem.addField("markerPage", Integer.class);
          }
          if (!ownerChecklistItem.hasField("docId")) {
            ownerChecklistItem.addField("docId", Long.class);
          }
          if (!ownerChecklistItem.hasField("name")) {
            ownerChecklistItem.addField("name", String.class);
          }
          if (!ownerChecklistItem.hasField("position")) {
            ownerChecklistItem.addField("position", Long.class);
          }
          if (!ownerChecklistItem.hasField("status")) {
            ownerChecklistItem.addField("status", String.class);
          }
          if (!ownerChecklistItem.hasField("doc")) {
            ownerChecklistItem.addRealmObjectField("doc", collaboratorChecklistItemDoc);
          }
          // pointerImage, checklistNote and checklistItemFeedback are the locals fetched at the
          // top of this step, so those fetches must stay above these links.
          if (!ownerChecklistItem.hasField("pointerImage")) {
            ownerChecklistItem.addRealmObjectField("pointerImage", pointerImage);
          }
          if (!ownerChecklistItem.hasField("responsibles")) {
            ownerChecklistItem.addRealmListField("responsibles", collaboratorChecklistItemResponsible);
          }
          if (!ownerChecklistItem.hasField("checklistItemAdditionLocations")) {
            ownerChecklistItem.addRealmListField("checklistItemAdditionLocations", collaboratorChecklistItemAdditionLocation);
          }
          if (!ownerChecklistItem.hasField("checklistNotes")) {
            ownerChecklistItem.addRealmListField("checklistNotes", checklistNote);
          }
          if (!ownerChecklistItem.hasField("checklistItemPictures")) {
            ownerChecklistItem.addRealmListField("checklistItemPictures", collaboratorChecklistPicture);
          }
          if (!ownerChecklistItem.hasField("checklistItemFeedbacks")) {
            ownerChecklistItem.addRealmListField("checklistItemFeedbacks", checklistItemFeedback);
          }

          if (!ownerChecklistItem.hasField("uploaded")) {
            ownerChecklistItem.addField("uploaded", boolean.class);
          }

          // Both acceptance flags are required booleans and start false on any existing row.
          if (!ownerChecklistItem.hasField("isAccepted")) {
            ownerChecklistItem.addField("isAccepted", boolean.class);
          }

          if (!ownerChecklistItem.hasField("isAcceptedStatusChanged")) {
            ownerChecklistItem.addField("isAcceptedStatusChanged", boolean.class);
          }

          // Moves the cursor on to VERSION_6; skipped if anything in this step threw.
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      if (oldVersion == VERSION_6) {
        try {
          // The same before and after messages go to both Timber and Log at error level, so the
          // step shows in logcat even when no Timber tree is planted.
          Timber.e("--- migration add visitsStringJson before");
          Log.e("VERSION_6", "--- migration add visitsStringJson before");

          // Site is fetched without a contains check here. The VERSION_7 step later guards the
          // same class with one.
          RealmObjectSchema siteSchema = schema.get("Site");
          if (!siteSchema.hasField("visitsStringJson")) {
            siteSchema.addField("visitsStringJson", String.class);
          }

          Timber.e("--- migration add visitsStringJson after");
          Log.e("VERSION_6", "--- migration add visitsStringJson after");
          // Moves the cursor on to VERSION_7.
          oldVersion++;
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

      // Last step. No block follows, so oldVersion is not advanced; any step added after this one
      // would only run if this block also incremented it.
      if (oldVersion == VERSION_7) {
        try {

          // DocumentTags is keyed by uuid and linked from Document as the list field tags, so the
          // class must exist before that list is added.
          if (!schema.contains("DocumentTags")) {
            schema.create("DocumentTags");
          }
          RealmObjectSchema realmObjectSchema = schema.get("DocumentTags");
          if (!realmObjectSchema.hasField("uuid")) {
            realmObjectSchema.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
          }
          if (!realmObjectSchema.hasField("name")) {
            realmObjectSchema.addField("name", String.class);
          }
          if (!realmObjectSchema.hasField("color")) {
            realmObjectSchema.addField("color", String.class);
          }
          // Document is not created here and must already exist.
          RealmObjectSchema document = schema.get("Document");
          if (!document.hasField("tags")) {
            document.addRealmListField("tags", realmObjectSchema);
          }

          // VisitPicture and SitePicture get the same three url strings with underscore names,
          // unlike the camelCase url fields of CollaboratorChecklistPicture. Only VisitPicture
          // gets the isLocalFile flag.
          if(!schema.contains("VisitPicture")) {
            schema.create("VisitPicture");
          }
          RealmObjectSchema visitPicture = schema.get("VisitPicture");
          if(!visitPicture.hasField("url")) {
            visitPicture.addField("url", String.class);
          }
          if(!visitPicture.hasField("url_square")) {
            visitPicture.addField("url_square", String.class);
          }
          if(!visitPicture.hasField("url_thumb")) {
            visitPicture.addField("url_thumb", String.class);
          }
          // Logs whether isLocalFile existed before the add below, which shows whether this step
          // is running over a schema that already had it.
          Timber.e("--- isLocalFile exist:  " + visitPicture.hasField("isLocalFile"));
          if(!visitPicture.hasField("isLocalFile")) {
            // A required boolean, so existing visit pictures start as false.
            visitPicture.addField("isLocalFile", boolean.class);
          }
          if(!schema.contains("SitePicture")) {
            schema.create("SitePicture");
          }
          RealmObjectSchema sitePicture = schema.get("SitePicture");
          if(!sitePicture.hasField("url")) {
            sitePicture.addField("url", String.class);
          }
          if(!sitePicture.hasField("url_square")) {
            sitePicture.addField("url_square", String.class);
          }
          if(!sitePicture.hasField("url_thumb")) {
            sitePicture.addField("url_thumb", String.class);
          }

          // Unlike the VERSION_6 step, this one creates Site if it is missing before adding duc.
          if(!schema.contains("Site")) {
            schema.create("Site");
          }
          RealmObjectSchema site = schema.get("Site");

          if(!site.hasField("duc")) {
            // A nullable String, so existing sites start with null.
            site.addField("duc", String.class);
          }
        } catch (RuntimeException e) {
          Timber.e(e);
        }
      }

    }

  }

}
