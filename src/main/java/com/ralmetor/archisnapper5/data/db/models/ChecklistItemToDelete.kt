/*
 * Realm-persisted record keyed by uuid, holding a server id plus visit and site ids that default
 * to 0.
 */
package com.ralmetor.archisnapper5.data.db.models

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ChecklistItemToDelete(
    var idFromServer: Long? = 0,
    @PrimaryKey var uuid: String? = null,
    var visitId: Long? = 0,
    var siteId: Long? = 0): RealmModel
