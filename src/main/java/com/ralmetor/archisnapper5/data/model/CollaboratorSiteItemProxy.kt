/*
 * Merges a network CollaboratorSiteItem and a Site into one mutable object: identity and checklist
 * counts come from the item, location and extra-info text come from the site, and the upload flag
 * comes from the caller.
 */
package com.ralmetor.archisnapper5.data.model

import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem

class CollaboratorSiteItemProxy {
    var id: Long? = 0
    var name: String? = null
    var address: String? = null
    var uuid: String? = null
    var uniqueId: String? = null
    var checklistItemOk: Int?  = 0
    /**
     * Copies checklistItemOk's initial value at construction, so both counts start at 0, but they
     * are not linked afterward.
     */
    var checklistItemNotOk: Int? = checklistItemOk
    /**
     * Defaults to true until setData replaces it with its isUpload argument.
     */
    var uploaded: Boolean = true

    var city: String? = null
    var desc: String? = null
    var street: String? =  null
    var country: String? = null
    var postalCode: String? = null
    var additionalInfo: String?  = null
    var additionalInfo2: String?  = null
    var additionalInfo3: String?  = null
    var additionalInfo4: String?  = null
    var additionalInfo5: String?  = null

    /**
     * Overwrites every field on each call, so a null collab or site nulls that whole group instead
     * of keeping old values; it returns this so a new instance can be built and filled in one
     * expression.
     */
    fun setData(collab: CollaboratorSiteItem?,site: Site?,isUpload: Boolean): CollaboratorSiteItemProxy{
        this.id = collab?.id
        this.name = collab?.name
        this.address = collab?.address
        this.uuid = collab?.uuid
        this.uniqueId = collab?.uniqueId
        this.checklistItemOk = collab?.checklistItemOk
        this.checklistItemNotOk = collab?.checklistItemNotOk
        this.uploaded = isUpload

        this.city = site?.city
        this.desc = site?.desc
        this.street = site?.street
        this.country = site?.country
        this.postalCode = site?.postalCode
        this.additionalInfo = site?.additionalInfo
        this.additionalInfo2 = site?.additionalInfo2
        this.additionalInfo3 = site?.additionalInfo3
        this.additionalInfo4 = site?.additionalInfo4
        this.additionalInfo5 = site?.additionalInfo5
        return this
    }

    /**
     * Lists every field except uploaded.
     */
    override fun toString(): String {
        return "CollaboratorSiteItemProxy(id=$id, name=$name, address=$address, uuid=$uuid, uniqueId=$uniqueId, checklistItemOk=$checklistItemOk, checklistItemNotOk=$checklistItemNotOk, city=$city, desc=$desc, street=$street, country=$country, postalCode=$postalCode, additionalInfo=$additionalInfo, additionalInfo2=$additionalInfo2, additionalInfo3=$additionalInfo3, additionalInfo4=$additionalInfo4, additionalInfo5=$additionalInfo5)"
    }

}
