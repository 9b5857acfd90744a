/*
 * Stores and reads checklist items, sites, feedback messages, pictures, pointer images and pending
 * deletions in the default Realm database. Most methods open the default instance, run one query
 * or transaction, and close it again. Where they return data, they first detach the results with
 * copyFromRealm. Overloads that take a Realm instead return live results tied to the caller's
 * instance, which the caller must keep open. Saving a batch of owner or collaborator items takes a
 * snapshot of the stored items, upserts the batch, and then writes the old local file paths back
 * onto matching records by uuid or id. Both roles' feedbacks share one table and are told apart by
 * isOwnerItem, which the batch saves and the update methods set before writing.
 */
package com.ralmetor.archisnapper5.data.db

import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemAdditionalLocation
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort

import timber.log.Timber

/**
 * Holds no fields, so each call works only through the instance it opens itself or the one it is
 * handed.
 */
class KdbHelperImpl : KdbHelper {
    /**
     * Returns a detached copy of the first owner item with this id, or null. The copy must be made
     * before close, because a managed object cannot be read once its Realm instance is closed.
     */
    override fun getOwnerCheckListItem(id: Long): OwnerChecklistItem? {
        val database = Realm.getDefaultInstance()
        val item = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("id", id)
            .findFirst()
        val result = item?.let { database.copyFromRealm(it) }
        database.close()
        return result
    }

    /**
     * Works the same way as getOwnerCheckListItem, but on the collaborator item table.
     */
    override fun getCollaboratorChecklistItem(id: Long): CollaboratorChecklistItem? {
        val database = Realm.getDefaultInstance()
        val item = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("id", id)
            .findFirst()
        val result = item?.let { database.copyFromRealm(it) }
        database.close()
        return result
    }

    /**
     * Deletes every feedback row with this id, whatever its isOwnerItem value. use closes the
     * instance even if the transaction throws, and executeTransaction cancels the write on an
     * exception.
     */
    override fun deleteOwnerCheckListItemsFeedBack(id: Long) {
        val database = Realm.getDefaultInstance()
        database.use {
            it.executeTransaction {
                it.where(CollaboratorChecklistItemFeedback::class.java)
                    .equalTo("id", id)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }
    }

    /**
     * Returns early when the list is null or empty. Null elements are dropped, and each remaining
     * site replaces any stored site with the same primary key.
     */
    override fun saveCollaboratorsSites(sites: List<CollaboratorSiteItem?>?) {
        if (sites.isNullOrEmpty()) {
        	return
        }
        val database = Realm.getDefaultInstance()
        database.beginTransaction()
        database.copyToRealmOrUpdate(sites?.filterNotNull())
        database.commitTransaction()
        database.close()
    }

    /**
     * Loads every stored site as a detached list, falling back to an empty list.
     */
    override fun loadCollaboratorsSites(): List<CollaboratorSiteItem> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorSiteItem::class.java)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Returns live results sorted by name. They stay valid only while the passed realm is open and
     * they update as the table changes.
     */
    override fun loadCollaboratorsSites(realm: Realm): List<CollaboratorSiteItem> {
        val result = realm
            .where(CollaboratorSiteItem::class.java)
            .findAllSorted("name")
        return result
    }

    /**
     * Removes every site row in one transaction. Checklist items that carry those site ids are
     * left untouched.
     */
    override fun clearCollaboratorsSites() {
        val database = Realm.getDefaultInstance()
        database.beginTransaction()
        database.delete(CollaboratorSiteItem::class.java)
        database.commitTransaction()
        database.close()
    }

    /**
     * Upserts a batch of collaborator items while keeping the local file paths the stored copies
     * already had. The order is: snapshot the old items, write the batch, reload, then restore
     * pictures, feedback paths, additional location pointers and item pointer images.
     */
    override fun saveCollaboratorChecklistItems(checklistItem: List<CollaboratorChecklistItem?>?) {
        if (checklistItem.isNullOrEmpty()) {
        	return
        }

        val database = Realm.getDefaultInstance()
        val list = checklistItem?.filterNotNull()

        // Marks each incoming feedback as a collaborator one (isOwnerItem = false). After the
        // write, role-filtered queries such as loadAllCollaboratorChecklistitemFeedback then find
        // it. The map is used only for this side effect.
        list?.map { item ->
            item.checklistItemFeedbacks?.forEach {
                it.isOwnerItem = false
            }
        }

        // This snapshot is taken before the write and consists of detached copies, so the old
        // paths can still be read after the upsert has overwritten the stored rows.
        val oldItems = loadAllCollaboratorsChecklistItems()

        val oldPics = oldItems.flatMap { it.checklistItemPictures ?: emptyList() }.filterNotNull()
        val oldFeedbacks = oldItems.flatMap { it.checklistItemFeedbacks ?: emptyList() }
        // Only old feedbacks that had a file path are kept for restoring. Those without one have
        // nothing to put back.
        val mainOldFeedbacks = oldFeedbacks.filter { item -> !item.filePath.isNullOrEmpty() }.filterNotNull()
        val additionalOldLocations = oldItems.flatMap { it.checklistItemAdditionLocations ?: emptyList() }
        // In the same way, only old additional locations whose pointer image had a file path are
        // kept.
        val mainAdditionalOldLocations = additionalOldLocations.filter { item -> !item.pointerImage?.filePath.isNullOrEmpty() }.filterNotNull()

        // copyToRealmOrUpdate overwrites every field of stored items with a matching primary key,
        // including nested records. The restore calls below then write the snapshot's paths back
        // over the incoming values.
        database.beginTransaction()
        database.copyToRealmOrUpdate(list)
        database.commitTransaction()
        database.close()

        // The items are reloaded after the write so that old locations can be matched against the
        // locations that now exist.
        val newItems = loadAllCollaboratorsChecklistItems()
        val additionalNewLocations = newItems.flatMap { it.checklistItemAdditionLocations ?: emptyList() }.filterNotNull()

        // Each old picture is saved again whole, so stored pictures with the same key take back
        // all their old fields, not only the path.
        restoreBaseFeedbackLoopChecklistItemsPicturesPaths(oldList = oldPics)
        // Feedback paths are matched by id against the collaborator feedbacks stored after the
        // write. Only feedbacks present in both get their old path back.
        restoreBaseFeedbackLoopChecklistItemsFeedbacksPicturesPaths(oldList = mainOldFeedbacks, feedbackListForRole = loadAllCollaboratorChecklistitemFeedback())
        restoreAdditionalLocation(oldList = mainAdditionalOldLocations, newList = additionalNewLocations)
        // Unlike the location step, this gets every old item, so a null old pointer path is also
        // written onto the matching new item.
        restoreCollaboratorChecklistItemPicture(oldList = oldItems, newList = loadAllCollaboratorsChecklistItems())
    }

    /**
     * For each old item whose uuid appears in newList, this re-queries the managed collaborator
     * item and, in its own instance and transaction, sets its pointer image path to the old one.
     * The old pointer image is attached first when the new item has none. Example: an old item
     * with pointer path "/a.jpg" and a new item with a null path ends with "/a.jpg".
     */
    private fun restoreCollaboratorChecklistItemPicture(
        oldList: List<BaseFeedbackLoopChecklistItem>,
        newList: List<BaseFeedbackLoopChecklistItem>
    ) {
        oldList.forEach { item ->
            val uuid = item.uuid
            // newList is only checked for presence. The write needs the managed object, which the
            // query below fetches.
            newList.find { it.uuid == uuid }?.let {
                val database = Realm.getDefaultInstance()
                val newItem = database.where(CollaboratorChecklistItem::class.java)
                    .equalTo("uuid", uuid)
                    .findFirst()
                newItem?.let { new ->
                    val oldPointerPath = item.pointerImage?.filePath
                    database.beginTransaction()
                    if (new.pointerImage == null) {
                        // With no pointer image on the new item, the old one is attached so that
                        // the path assignment below has a target.
                        new.pointerImage = item.pointerImage
                    }
                    new.pointerImage?.filePath = oldPointerPath
                    database.commitTransaction()
                    database.close()
                }
            }
        }
    }

    /**
     * Mirrors saveCollaboratorChecklistItems for owner items. The only differences are that
     * feedbacks are flagged as owner ones and that restoring matches against the owner feedback
     * and owner item tables.
     */
    override fun saveOwnerChecklistItems(checklistItem: List<OwnerChecklistItem?>?) {
        if (checklistItem.isNullOrEmpty()) {
        	return
        }

        val database = Realm.getDefaultInstance()
        val list = checklistItem?.filterNotNull()

        // Marks each incoming feedback as an owner one (isOwnerItem = true) before the upsert.
        list?.map { item ->
            item.checklistItemFeedbacks?.forEach {
                it.isOwnerItem = true
            }
        }

        // A detached snapshot of the owner items, taken before the batch overwrites them.
        val oldItems = loadAllOwnerChecklistItems()

        val oldPics = oldItems.flatMap { it.checklistItemPictures ?: emptyList() }.filterNotNull()
        val oldFeedbacks = oldItems.flatMap { it.checklistItemFeedbacks ?: emptyList() }
        val mainOldFeedbacks = oldFeedbacks.filter { item -> !item.filePath.isNullOrEmpty() }.filterNotNull()
        val additionalOldLocations = oldItems.flatMap { it.checklistItemAdditionLocations ?: emptyList() }
        val mainAdditionalOldLocations = additionalOldLocations.filter { item -> !item.pointerImage?.filePath.isNullOrEmpty() }.filterNotNull()

        database.beginTransaction()
        database.copyToRealmOrUpdate(list)
        database.commitTransaction()
        database.close()

        val newItems = loadAllOwnerChecklistItems()
        val additionalNewLocations = newItems.flatMap { it.checklistItemAdditionLocations ?: emptyList() }.filterNotNull()

        restoreBaseFeedbackLoopChecklistItemsPicturesPaths(oldList = oldPics)
        // Old owner feedback paths are restored only onto feedbacks with the same id that are
        // flagged as owner ones.
        restoreBaseFeedbackLoopChecklistItemsFeedbacksPicturesPaths(oldList = mainOldFeedbacks, feedbackListForRole = loadAllOwnerChecklistitemFeedback())
        restoreAdditionalLocation(oldList = mainAdditionalOldLocations, newList = additionalNewLocations)
        restoreOwnerChecklistItemPicture(oldList = oldItems, newList = loadAllOwnerChecklistItems())
    }

    /**
     * Works like restoreCollaboratorChecklistItemPicture, but looks up OwnerChecklistItem rows by
     * uuid and logs each restored path.
     */
    private fun restoreOwnerChecklistItemPicture(
        oldList: List<BaseFeedbackLoopChecklistItem>,
        newList: List<BaseFeedbackLoopChecklistItem>
    ) {
        oldList.forEach { item ->
            val uuid = item.uuid
            newList.find { it.uuid == uuid }?.let {
                val database = Realm.getDefaultInstance()
                val newItem = database.where(OwnerChecklistItem::class.java)
                    .equalTo("uuid", uuid)
                    .findFirst()
                newItem?.let { new ->
                    val oldPointerPath = item.pointerImage?.filePath
                    database.beginTransaction()
                    if (new.pointerImage == null) {
                        new.pointerImage = item.pointerImage
                    }
                    new.pointerImage?.filePath = oldPointerPath
                    Timber.e("step initData PictureViewerActivity restoredPath: ${new.pointerImage?.filePath}")
                    database.commitTransaction()
                    database.close()
                }
            }
        }
    }

    /**
     * For each old location whose uuid also appears in newList, this fetches the managed location,
     * attaches the old pointer image if the new one has none, and writes the old pointer path
     * back, one instance and transaction per match.
     */
    private fun restoreAdditionalLocation(
        oldList: List<CollaboratorChecklistItemAdditionalLocation>,
        newList: List<CollaboratorChecklistItemAdditionalLocation>
    ) {
        Timber.e("step initData PictureViewerActivity restoreAdditionalLocation: ${oldList.size}")
        oldList.forEach { location ->
            val uuid = location.uuid ?: ""
            newList.find { it.uuid == uuid }?.let {
                val database = Realm.getDefaultInstance()
                val newLocation = database.where(CollaboratorChecklistItemAdditionalLocation::class.java)
                    .equalTo("uuid", uuid)
                    .findFirst()
                newLocation?.let { new ->
                    val oldPointerPath = location.pointerImage?.filePath
                    database.beginTransaction()
                    if (new.pointerImage == null) {
                        new.pointerImage = location.pointerImage
                    }
                    new.pointerImage?.filePath = oldPointerPath
                    Timber.e("step initData PictureViewerActivity restoredPath: ${new.pointerImage?.filePath}")
                    database.commitTransaction()
                    database.close()
                }
            }
        }
    }

    /**
     * Delegates to saveCollaboratorChecklistPicture, which skips nulls and upserts each picture in
     * a separate transaction.
     */
    private fun restoreBaseFeedbackLoopChecklistItemsPicturesPaths(oldList: List<CollaboratorChecklistPicture?>?) {
        oldList?.forEach {
            saveCollaboratorChecklistPicture(it)
        }
    }

    /**
     * Restores only filePath, by id. Both callers pass lists with nulls removed, so the 0 fallback
     * for a null feedback is not reached from them.
     */
    private fun restoreBaseFeedbackLoopChecklistItemsFeedbacksPicturesPaths(
        oldList: List<CollaboratorChecklistItemFeedback?>,
        feedbackListForRole: List<CollaboratorChecklistItemFeedback>
    ) {
        oldList.forEach { feedback ->
            val id = feedback?.id ?: 0L
            feedbackListForRole.find { it.id == id }?.let {
                val database = Realm.getDefaultInstance()
                val newFeedback = database.where(CollaboratorChecklistItemFeedback::class.java)
                    .equalTo("id", id)
                    .findFirst()
                newFeedback?.let { new ->
                    val oldFeedbackPath = feedback?.filePath
                    database.beginTransaction()
                    // Only the path is copied back. All other fields keep the values written by
                    // the batch.
                    new.filePath = oldFeedbackPath
                    database.commitTransaction()
                    database.close()
                }
            }
        }
    }

    /**
     * Loads every collaborator item as a detached list, falling back to an empty list. The batch
     * save relies on these copies surviving the close.
     */
    override fun loadAllCollaboratorsChecklistItems(): List<CollaboratorChecklistItem> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorChecklistItem::class.java)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Returns live, unsorted results bound to the passed realm.
     */
    override fun loadAllCollaboratorsChecklistItems(realm: Realm): List<CollaboratorChecklistItem> {
        val result = realm
            .where(CollaboratorChecklistItem::class.java)
            .findAll()
        return result
    }

    /**
     * Deletes every collaborator item row. Feedback, picture and location rows are separate
     * classes and this call does not remove them.
     */
    override fun clearCollaboratorsChecklistItems() {
        val database = Realm.getDefaultInstance()
        database.beginTransaction()
        database.delete(CollaboratorChecklistItem::class.java)
        database.commitTransaction()
        database.close()
    }

    /**
     * Ignores null. Otherwise it inserts the picture or replaces the one stored under the same
     * primary key.
     */
    override fun saveCollaboratorChecklistPicture(pic: CollaboratorChecklistPicture?) {
        if (pic == null) {
        	return
        }
        val database = Realm.getDefaultInstance()
        database.beginTransaction()
        database.copyToRealmOrUpdate(pic)
        database.commitTransaction()
        database.close()
    }

    /**
     * Like saveCollaboratorChecklistPicture, but for pointer images.
     */
    override fun saveCollaboratorPointerImage(pic: CollaboratorPointerImage?) {
        if (pic == null) {

        	return

        }
        val database = Realm.getDefaultInstance()
        database.beginTransaction()
        database.copyToRealmOrUpdate(pic)
        database.commitTransaction()
        database.close()
    }

    /**
     * Ignores a null or empty uuid. Setting uploaded = false makes the item count in the
     * not-synced totals until it is marked uploaded again. The query runs outside the transaction
     * and only the field writes run inside it.
     */
    override fun changeCollaboratorChecklistItemDoneStatus(itemUuid: String?, done: Boolean) {
        if (itemUuid.isNullOrEmpty()) {

        	return

        }
        val database = Realm.getDefaultInstance()
        database.use {
            val item = it.where(CollaboratorChecklistItem::class.java)
                .equalTo("uuid", itemUuid)
                .findFirst()
            item?.let { model ->
                it.executeTransaction {
                    model.uploaded = false
                    model.okFromFeedback = done
                }
            }
        }
    }

    /**
     * Both flags get the same value. Accepting sets isAcceptedStatusChanged to true, so the item
     * counts in getOwnerNotSyncedItemsAmount. Passing false clears that flag and removes the item
     * from that term.
     */
    override fun changeOwnerChecklistItemAcceptedStatus(itemUuid: String?, accepted: Boolean) {
        if (itemUuid.isNullOrEmpty()) {

        	return

        }
        val database = Realm.getDefaultInstance()
        database.use {
            val item = it.where(OwnerChecklistItem::class.java)
                .equalTo("uuid", itemUuid)
                .findFirst()
            item?.let { model ->
                it.executeTransaction {
                    model.isAcceptedStatusChanged = accepted
                    model.isAccepted = accepted
                }
            }
        }
    }

    /**
     * Sets the new status and marks the item as not uploaded in one transaction. If no item has
     * this uuid, nothing is written.
     */
    override fun changeOwnerChecklistItemMainStatus(checklistItemUuid: String?, status: String) {
        if (checklistItemUuid.isNullOrEmpty()) {

        	return

        }
        val database = Realm.getDefaultInstance()
        val item = database.where(OwnerChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .findFirst()
        item?.let {
            database.beginTransaction()
            it.uploaded = false
            it.status = status
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Does nothing when the uuid is empty, the message is null, or no collaborator item has that
     * uuid. Otherwise the message is inserted and appended to the item's feedback list in one
     * transaction. isOwnerItem is not set here, so it keeps the caller's value.
     */
    override fun saveNewMessage(checklistItemUuid: String?, message: CollaboratorChecklistItemFeedback?) {
        if (checklistItemUuid.isNullOrEmpty() || message == null) {

        	return

        }
        val database = Realm.getDefaultInstance()
        val item = database.where(CollaboratorChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .findFirst()
        item?.let {
            database.beginTransaction()
            database.insert(message)
            it.checklistItemFeedbacks?.add(message)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Deletes the first feedback row with this id, if one exists, regardless of its role.
     */
    override fun deleteLocalChecklistitemFeedback(id: Long) {
        val database = Realm.getDefaultInstance()
        val item = database.where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("id", id)
            .findFirst()
        item?.let {
            database.beginTransaction()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * The item's feedbacks are deleted before the item itself, because a deleted object and its
     * lists can no longer be read. Pictures and locations are not removed.
     */
    override fun deleteOwnerChecklistitemByUuid(checklistItemUuid: String?) {
        if (checklistItemUuid.isNullOrEmpty()) {
        	return
        }
        val database = Realm.getDefaultInstance()
        val item = database.where(OwnerChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .findFirst()
        item?.let {
            database.beginTransaction()
            it.checklistItemFeedbacks?.deleteAllFromRealm()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Same as deleteOwnerChecklistitemByUuid, but both uuid and siteId must match before anything
     * is deleted.
     */
    override fun deleteOwnerChecklistitemByUuidAndSiteId(checklistItemUuid: String?, siteId: Long) {
        if (checklistItemUuid.isNullOrEmpty()) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        val item = database.where(OwnerChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .equalTo("siteId", siteId)
            .findFirst()
        item?.let {
            database.beginTransaction()
            it.checklistItemFeedbacks?.deleteAllFromRealm()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Same cascade as the owner variant, but on the collaborator item table.
     */
    override fun deleteCollaboratorChecklistitemByUuid(checklistItemUuid: String?) {
        if (checklistItemUuid.isNullOrEmpty()) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        val item = database.where(CollaboratorChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .findFirst()
        item?.let {
            database.beginTransaction()
            it.checklistItemFeedbacks?.deleteAllFromRealm()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Deletes the collaborator item only when both uuid and siteId match, removing its feedbacks
     * first.
     */
    override fun deleteCollaboratorChecklistitemByUuidAndSiteId(checklistItemUuid: String?, siteId: Long) {
        if (checklistItemUuid.isNullOrEmpty()) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        val item = database.where(CollaboratorChecklistItem::class.java)
            .equalTo("uuid", checklistItemUuid)
            .equalTo("siteId", siteId)
            .findFirst()
        item?.let {
            database.beginTransaction()
            it.checklistItemFeedbacks?.deleteAllFromRealm()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Null and zero ids are ignored. When the site exists, the feedbacks of its items, then the
     * items, then the site are deleted in one transaction. If the site is missing, items with that
     * siteId stay.
     */
    override fun deleteCollaboratorSiteById(id: Long?) {
        if (id == null || id == 0L) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        val site = database.where(CollaboratorSiteItem::class.java)
            .equalTo("id", id)
            .findFirst()

        // These live results are read inside the transaction below, so each item's feedback list
        // is cleared before the items themselves are deleted.
        val checklistItemsForThisId = database.where(CollaboratorChecklistItem::class.java)
            .equalTo("siteId", id)
            .findAll()

        site?.let {
            database.beginTransaction()
            checklistItemsForThisId.forEach { cis ->
                cis.checklistItemFeedbacks?.deleteAllFromRealm()
            }
            checklistItemsForThisId.deleteAllFromRealm()
            RealmObject.deleteFromRealm(it)
            database.commitTransaction()
        }
        database.close()
    }

    /**
     * Returns detached copies of all feedbacks not yet uploaded, from both roles.
     */
    override fun loadAllNotUploadedChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("uploaded", false)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Returns detached copies of all feedbacks flagged as collaborator ones, falling back to an
     * empty list.
     */
    override fun loadAllCollaboratorChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("isOwnerItem", false)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Returns live results for one checklist item, sorted with uploaded = true first and oldest
     * first within each group. Example: (false, t5), (true, t9), (true, t2) come out as (true,
     * t2), (true, t9), (false, t5).
     */
    override fun loadAllCollaboratorChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback> {
        val result = realm
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("isOwnerItem", false)
            .equalTo("checklistItemId", id)
            .findAllSorted(arrayOf("uploaded", "updatedAt"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
        return result
    }

    /**
     * Returns detached copies of all feedbacks flagged as owner ones.
     */
    override fun loadAllOwnerChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("isOwnerItem", true)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Same ordering as the collaborator overload, restricted to owner feedbacks of the given
     * checklist item.
     */
    override fun loadAllOwnerChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback> {
        val result = realm
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("isOwnerItem", true)
            .equalTo("checklistItemId", id)
            .findAllSorted(arrayOf("uploaded", "updatedAt"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
        return result
    }

    /**
     * Ignores null. The flag is set on the caller's object, which stays changed after the call,
     * and the object is then inserted or updated by primary key.
     */
    override fun updateCollaboratorChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?) {
        if (item == null) {
            
        	return
        }

        item.isOwnerItem = false

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(item)
        }
        realm.close()
    }

    /**
     * Like updateCollaboratorChecklisitemFeedback, but flags the feedback as an owner one inside
     * the transaction before upserting it.
     */
    override fun updateOwnerChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?) {
        if (item == null) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        database.executeTransaction {
            item.isOwnerItem = true
            database.insertOrUpdate(item)
        }
        database.close()
    }

    /**
     * Ignores null. Every nested feedback is flagged as a collaborator one, then the whole item
     * graph is inserted or updated. use closes the instance afterwards.
     */
    override fun updateCollaboratorChecklistitem(item: CollaboratorChecklistItem?) {
        if (item == null) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        database.use {
            it.executeTransaction {
                item.checklistItemFeedbacks?.forEach { feedback ->
                    feedback.isOwnerItem = false
                }
                database.insertOrUpdate(item)
            }
        }
    }

    /**
     * Like updateCollaboratorChecklistitem, but every nested feedback is flagged as an owner one.
     */
    override fun updateOwnerChecklistitem(item: OwnerChecklistItem?) {
        if (item == null) {
            
        	return
        }
        val database = Realm.getDefaultInstance()
        database.use {
            it.executeTransaction {
                item.checklistItemFeedbacks?.forEach { feedback ->
                    feedback.isOwnerItem = true
                }
                database.insertOrUpdate(item)
            }
        }
    }

    /**
     * Records the server id, uuid, visit id and site id of an item in the pending-deletion table.
     * The visit id and site id are 0 when the item has no visit.
     */
    override fun addChecklistItemToDeleteList(checklistItem: ChecklistItem?) {
        if (checklistItem == null) {
        	return
        }

        val database = Realm.getDefaultInstance()
        val id = checklistItem.idFromServer
        val uuid = checklistItem.uuid
        val visitId = checklistItem.visit?.visitId ?: 0
        val siteId = checklistItem.visit?.siteId ?: 0
        val checklistItemToDelete = ChecklistItemToDelete(
                id,
                uuid,
                visitId.toLong(),
                siteId.toLong()
        )
        // On one thread, Realm hands out a shared, reference-counted instance. If a caller already
        // holds an open transaction, this write joins it, and committing is left to that caller.
        var needClose = false
        if (!database.isInTransaction) {
            database.beginTransaction()
            needClose = true
        }
        database.insertOrUpdate(checklistItemToDelete)
        if (needClose) database.commitTransaction()
        database.close()
    }

    /**
     * Returns detached copies of every pending deletion record.
     */
    override fun getAllChecklistItemsToDelete(): List<ChecklistItemToDelete> {
        val database = Realm.getDefaultInstance()
        val allItems = database
                .copyFromRealm(
                        database
                                .where(ChecklistItemToDelete::class.java)
                                .findAll()
                )
        database.close()
        return allItems
    }

    /**
     * Ignores a null or empty uuid. The transaction is opened and committed even when no record
     * matches, in which case nothing changes.
     */
    override fun removeChecklistItemToDeleteFromListByUUID(checklistItemUuid: String?) {

        if (checklistItemUuid.isNullOrEmpty()) {
            
            return

        }

        val database = Realm.getDefaultInstance()
        val item = database
                .where(ChecklistItemToDelete::class.java)
                .equalTo("uuid", checklistItemUuid)
                .findFirst()

        database.beginTransaction()
        item?.let { RealmObject.deleteFromRealm(it) }
        database.commitTransaction()
        database.close()
    }

    /**
     * Loads all owner items as detached copies, falling back to an empty list. The owner batch
     * save uses it for both its snapshot and its reload.
     */
    override fun loadAllOwnerChecklistItems(): List<OwnerChecklistItem> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(OwnerChecklistItem::class.java)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Returns live, unsorted owner items bound to the passed realm.
     */
    override fun loadAllOwnerChecklistItems(realm: Realm): List<OwnerChecklistItem> {
        val result = realm
                .where(OwnerChecklistItem::class.java)
                .findAll()
        return result
    }

    /**
     * Counts the owner items whose siteId equals the argument, with 0 as the fallback.
     */
    override fun loadOwnerChecklistItemsCount(siteId: Long): Long {
        val database = Realm.getDefaultInstance()
        val count = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("siteId", siteId)
            .findAll()
            ?.size
            ?.toLong() ?: 0L
        database.close()
        return count
    }

    /**
     * Returns detached copies of all sites, with no empty-list fallback.
     */
    override fun loadAllSites(): List<Site> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(Site::class.java)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return result
    }

    /**
     * Detached collaborator items for one site, falling back to an empty list.
     */
    override fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long): List<CollaboratorChecklistItem> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("siteId", siteId)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Live collaborator items for one site, sorted by id ascending.
     */
    override fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long, realm: Realm): List<CollaboratorChecklistItem> {
        val result = realm
                .where(CollaboratorChecklistItem::class.java)
                .equalTo("siteId", siteId)
                .findAllSorted("id")
        return result
    }

    /**
     * Detached owner items for one site. The count is logged before returning.
     */
    override fun loadOwnerChecklistItemsBySiteId(siteId: Long): List<OwnerChecklistItem> {
        val database = Realm.getDefaultInstance()
        val items = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("siteId", siteId)
            .findAll()
        val result = database.copyFromRealm(items)
        database.close()
        Timber.e("--- Choreographer: Skipped  loadOwnerChecklistItemsBySiteId ${result.size}")
        return if (result.isNullOrEmpty()) emptyList() else result
    }

    /**
     * Live owner items for one site, sorted by id descending, so the highest id comes first.
     */
    override fun loadOwnerChecklistItemsBySiteId(siteId: Long, realm: Realm): List<OwnerChecklistItem> {
        val result = realm
                .where(OwnerChecklistItem::class.java)
                .equalTo("siteId", siteId)
                .findAllSorted("id", Sort.DESCENDING)
        return result
    }

    /**
     * Returns a detached copy of the first collaborator item with this uuid, or null.
     */
    override fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String): CollaboratorChecklistItem? {
        val database = Realm.getDefaultInstance()
        val item = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("uuid", checklistUUID)
            .findFirst()
        val result = item?.let { database.copyFromRealm(it) }
        database.close()
        return result
    }

    /**
     * Returns the managed object itself, which is valid only while the passed realm stays open.
     */
    override fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String, realm: Realm): CollaboratorChecklistItem? {
        return realm
                .where(CollaboratorChecklistItem::class.java)
                .equalTo("uuid", checklistUUID)
                .findFirst()
    }

    /**
     * Returns a detached copy of the first owner item with this uuid, or null.
     */
    override fun loadOwnerChecklistItemByUUID(checklistUUID: String): OwnerChecklistItem? {
        val database = Realm.getDefaultInstance()
        val item = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("uuid", checklistUUID)
            .findFirst()
        val result = item?.let { database.copyFromRealm(it) }
        database.close()
        return result
    }

    /**
     * Returns the managed owner item. Changes to it need a transaction on the passed realm.
     */
    override fun loadOwnerChecklistItemByUUID(checklistUUID: String, realm: Realm): OwnerChecklistItem? {
        return realm
                .where(OwnerChecklistItem::class.java)
                .equalTo("uuid", checklistUUID)
                .findFirst()
    }

    /**
     * Adds the collaborator items not uploaded to the collaborator feedback rows not uploaded.
     * Example: 2 pending items and 3 pending feedbacks give 5. An item and its own feedbacks are
     * counted separately.
     */
    override fun getCollaboratorNotSyncedItemsAmount(): Int {
        val database = Realm.getDefaultInstance()
        val cis = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("uploaded", false)
            .findAll()
        val feedbacksCis = database
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("uploaded", false)
            .equalTo("isOwnerItem", false)
            .findAll()
        val result = (cis?.size ?: 0) + (feedbacksCis?.size ?: 0)
        database.close()
        return result
    }

    /**
     * The first term counts the site's items not uploaded. The second counts items, not feedback
     * rows. Example: item A not uploaded with 2 pending feedbacks, and item B uploaded with 1,
     * give 1 + 2 = 3.
     */
    override fun getCollaboratorNotSyncedItemsAmountForSite(siteId: Long): Int {
        val database = Realm.getDefaultInstance()

        val cis = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("uploaded", false)
            .equalTo("siteId", siteId)
            .findAll()
        Timber.i("--- sites count cis count: ${cis?.size}")

        val feedbacksCis = database
            .where(CollaboratorChecklistItem::class.java)
            .equalTo("siteId", siteId)
            .equalTo("checklistItemFeedbacks.uploaded", false)
            .equalTo("checklistItemFeedbacks.isOwnerItem", false)
            .count()
        Timber.i("--- sites count feedbacksCis count: $feedbacksCis")

        val result = (cis?.size ?: 0) + feedbacksCis.toInt()
        database.close()
        return result
    }

    /**
     * Sums three independent counts: owner items not uploaded, owner feedbacks not uploaded, and
     * items with isAcceptedStatusChanged set. One item that is both pending and changed therefore
     * adds 2.
     */
    override fun getOwnerNotSyncedItemsAmount(): Int {
        val database = Realm.getDefaultInstance()
        val ois = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("uploaded", false).findAll()

        val isAcceptedStatusChanged = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("isAcceptedStatusChanged", true)
            .findAll()

        val feedbacksOis = database
            .where(CollaboratorChecklistItemFeedback::class.java)
            .equalTo("uploaded", false)
            .equalTo("isOwnerItem", true)
            .findAll()
        val result = (ois?.size ?: 0) +
                (feedbacksOis?.size ?: 0) +
                        (isAcceptedStatusChanged?.size ?: 0)
        database.close()
        return result
    }

    /**
     * Items, accepted-status changes and items with pending owner feedbacks are limited to the
     * site. The sum follows the same rule as getOwnerNotSyncedItemsAmount.
     */
    override fun getOwnerNotSyncedItemsAmountForSite(siteId: Long): Int {
        
    	val database = Realm.getDefaultInstance()

        val ois = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("uploaded", false)
            .equalTo("siteId", siteId)
            .findAll()

        val isAcceptedStatusChanged = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("isAcceptedStatusChanged", true)
            .equalTo("siteId", siteId)
            .findAll()
        // This query runs on OwnerChecklistItem, so an item with several pending owner feedbacks
        // adds only one.
        val feedbacksOis = database
            .where(OwnerChecklistItem::class.java)
            .equalTo("siteId", siteId)
            .equalTo("checklistItemFeedbacks.uploaded", false)
            .equalTo("checklistItemFeedbacks.isOwnerItem", true)
            .findAll()
        // Example: one pending item, one accepted-status change and two items with pending owner
        // feedbacks give 1 + 2 + 1 = 4.
        val result = (ois?.size ?: 0) +
                (feedbacksOis?.size ?: 0) +
                (isAcceptedStatusChanged?.size ?: 0)
        database.close()
        return result
    }
}
