/*
 * Declares the local data operations, over Realm, for collaborator sites, collaborator and owner
 * checklist items, their feedback messages, pictures, and a list of checklist items queued for
 * deletion. Most loaders come in pairs: one overload takes a Realm from the caller and the other
 * takes none, so reads can run inside an instance the caller already holds. Records are identified
 * by Long site or item ids or by String UUIDs, and many parameters are nullable.
 */
package com.ralmetor.archisnapper5.data.db

import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem

import io.realm.Realm

interface KdbHelper {

    fun clearCollaboratorsSites()

    fun loadCollaboratorsSites(): List<CollaboratorSiteItem>

    /**
     * This overload reads through the Realm passed in, for callers already working inside an open
     * instance.
     */
    fun loadCollaboratorsSites(realm: Realm): List<CollaboratorSiteItem>

    /**
     * Both the list and its elements are nullable, so an implementation must accept a null list
     * and must handle null entries.
     */
    fun saveCollaboratorsSites(items: List<CollaboratorSiteItem?>?)

    fun deleteCollaboratorSiteById(id: Long?)

    /**
     * The main status is a free String, while the acceptance and done flags below are Booleans.
     */
    fun changeOwnerChecklistItemMainStatus(itemUuid: String?, status: String)

    fun changeOwnerChecklistItemAcceptedStatus(itemUuid: String?, accepted: Boolean)

    fun changeCollaboratorChecklistItemDoneStatus(itemUuid: String?, done: Boolean)

    fun clearCollaboratorsChecklistItems()

    fun loadAllCollaboratorsChecklistItems(): List<CollaboratorChecklistItem>

    fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long): List<CollaboratorChecklistItem>

    /**
     * This is the Realm-taking counterpart of the lookup above, and the other Realm overloads
     * follow the same pairing.
     */
    fun loadCollaboratorsChecklistItemsBySiteId(siteId: Long, realm: Realm): List<CollaboratorChecklistItem>
    fun loadAllOwnerChecklistItems(): List<OwnerChecklistItem>

    fun loadOwnerChecklistItemsBySiteId(siteId: Long): List<OwnerChecklistItem>

    fun loadAllCollaboratorsChecklistItems(realm: Realm): List<CollaboratorChecklistItem>

    fun loadAllOwnerChecklistItems(realm: Realm): List<OwnerChecklistItem>

    fun loadOwnerChecklistItemsBySiteId(siteId: Long, realm: Realm): List<OwnerChecklistItem>

    /**
     * Null when no item has the UUID, as with the lookups by numeric id further down.
     */
    fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String, realm: Realm): CollaboratorChecklistItem?

    fun loadCollaboratorsChecklistItemByUUID(checklistUUID: String): CollaboratorChecklistItem?

    fun loadOwnerChecklistItemByUUID(checklistUUID: String, realm: Realm): OwnerChecklistItem?

    fun loadOwnerChecklistItemByUUID(checklistUUID: String): OwnerChecklistItem?

    fun saveCollaboratorChecklistItems(items: List<CollaboratorChecklistItem?>?)

    fun saveOwnerChecklistItems(items: List<OwnerChecklistItem?>?)

    fun deleteCollaboratorChecklistitemByUuid(uuid: String?)

    /**
     * This narrows the UUID deletion to one site, unlike the UUID-only variant above it.
     */
    fun deleteCollaboratorChecklistitemByUuidAndSiteId(uuid: String?, siteId: Long)

    fun deleteOwnerChecklistitemByUuid(uuid: String?)

    fun deleteOwnerChecklistitemByUuidAndSiteId(uuid: String?, siteId: Long)

    fun loadAllCollaboratorChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback>

    fun loadAllCollaboratorChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback>

    fun loadAllNotUploadedChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback>

    fun loadAllOwnerChecklistitemFeedback(): List<CollaboratorChecklistItemFeedback>

    fun loadAllOwnerChecklistitemFeedback(realm: Realm, id: Long): List<CollaboratorChecklistItemFeedback>

    fun deleteLocalChecklistitemFeedback(itemId: Long)

    /**
     * The message is keyed by the checklist item's UUID, and both arguments are nullable.
     */
    fun saveNewMessage(itemUuid: String?, message: CollaboratorChecklistItemFeedback?)

    fun updateCollaboratorChecklistitem(item: CollaboratorChecklistItem?)

    fun updateOwnerChecklistitem(item: OwnerChecklistItem?)

    fun updateCollaboratorChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?)

    fun updateOwnerChecklisitemFeedback(item: CollaboratorChecklistItemFeedback?)

    /**
     * This count is returned as a Long, whereas the not-synced amounts below are returned as Int.
     */
    fun loadOwnerChecklistItemsCount(siteId: Long): Long

    fun loadAllSites(): List<Site>

    fun saveCollaboratorPointerImage(pic: CollaboratorPointerImage?)

    fun saveCollaboratorChecklistPicture(pic: CollaboratorChecklistPicture?)

    fun getCollaboratorNotSyncedItemsAmount(): Int

    fun getCollaboratorNotSyncedItemsAmountForSite(id: Long): Int

    fun getOwnerNotSyncedItemsAmount(): Int

    fun getOwnerNotSyncedItemsAmountForSite(id: Long): Int

    /**
     * The result is nullable, so callers must handle a missing item.
     */
    fun getOwnerCheckListItem(id: Long): OwnerChecklistItem?

    fun getCollaboratorChecklistItem(id: Long): CollaboratorChecklistItem?

    fun deleteOwnerCheckListItemsFeedBack(id: Long)

    /**
     * This method and the next two keep a pending-deletion list: items are added here, read back
     * as ChecklistItemToDelete records, and removed by UUID.
     */
    fun addChecklistItemToDeleteList(checklistItem: ChecklistItem?)

    fun getAllChecklistItemsToDelete(): List<ChecklistItemToDelete>

    fun removeChecklistItemToDeleteFromListByUUID(uuid: String?)
}
