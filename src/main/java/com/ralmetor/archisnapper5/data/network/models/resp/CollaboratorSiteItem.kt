/*
 * Describes one collaborator site and its counts of OK and not-OK checklist items. Jackson fills
 * it from JSON and skips unknown keys, and Realm stores it under id. setData copies every field
 * from a CollaboratorSiteItemProxy into this instance and returns the instance, so a new object
 * can be filled in one expression. equals, hashCode and toString all cover the same seven fields.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.utils.extensions.getHashCode

import io.realm.RealmModel
import io.realm.annotations.RealmClass
import io.realm.annotations.PrimaryKey

@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true)
open class CollaboratorSiteItem(
        @PrimaryKey var id: Long? = 0,
        var name: String? = null,
        var address: String? = null,
        var uuid: String? = null,
        @JsonProperty("unique_id") var uniqueId: String? = null,
        @JsonProperty("checklist_items_ok") var checklistItemOk: Int? = 0,
        @JsonProperty("checklist_items_not_ok") var checklistItemNotOk: Int? = 0
) : RealmModel {

    /**
     * A null proxy does not leave the old values in place. It sets every field to null, including
     * id, which the constructor defaults to 0, and both counts.
     */
    fun setData(item: CollaboratorSiteItemProxy?): CollaboratorSiteItem {
        id = item?.id
        name = item?.name
        address = item?.address
        uuid = item?.uuid
        uniqueId = item?.uniqueId
        checklistItemOk = item?.checklistItemOk
        checklistItemNotOk = item?.checklistItemNotOk

        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorSiteItem

        if (id != other.id) return false
        if (name != other.name) return false
        if (address != other.address) return false
        if (uuid != other.uuid) return false
        if (uniqueId != other.uniqueId) return false
        if (checklistItemOk != other.checklistItemOk) return false
        if (checklistItemNotOk != other.checklistItemNotOk) return false

        return true
    }

    override fun hashCode(): Int {
        // id is hashed through the getHashCode extension. The other fields use the null-safe ?: 0
        // pattern, each folded in with a multiplier of 31.
        var result = id.getHashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (uniqueId?.hashCode() ?: 0)
        result = 31 * result + (checklistItemOk?.hashCode() ?: 0)
        result = 31 * result + (checklistItemNotOk?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CollaboratorSiteItem(id=$id, name=$name, address=$address, uuid=$uuid, uniqueId=$uniqueId, checklistItemOk=$checklistItemOk, checklistItemNotOk=$checklistItemNotOk)"
    }
}
