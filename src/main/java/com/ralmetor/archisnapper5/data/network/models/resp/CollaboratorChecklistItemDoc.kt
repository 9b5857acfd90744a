/*
 * A Realm-stored document link for a checklist item, keyed by url, with an optional name. equals
 * and hashCode use both fields, so entries with the same url but different names are unequal; a
 * null field hashes as 0.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class CollaboratorChecklistItemDoc(
    var name: String? = null,
    @PrimaryKey var url: String? = null
) : RealmModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as CollaboratorChecklistItemDoc

        if (name != other.name) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
}
