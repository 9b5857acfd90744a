/*
 * Holds one checklist picture that Jackson fills from a response and Realm stores under its uuid.
 * Snake_case JSON keys map onto the camelCase fields, while filePath has no JSON name and is
 * filled locally. A non-empty filePath makes the display getters return the local file instead of
 * a remote URL. Equality and hashing use only the fields the server sends.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmModel
import io.realm.annotations.RealmClass
import io.realm.annotations.PrimaryKey

@RealmClass
open class CollaboratorChecklistPicture(
        @PrimaryKey var uuid: String? = null,
        @JsonProperty("created_at") var createdAt: String? = null,
        var comment: String? = null,
        var url: String? = null,
        @JsonProperty("url_square") var urlSquare: String? = null,
        @JsonProperty("url_thumb") var urlThumb: String? = null,
        @JsonProperty("url_large") var urlLarge: String? = null,
        var filePath: String? = null

) : RealmModel {
    /**
     * isNullOrEmpty treats both null and "" as not saved.
     */
    val isSavedInFS: Boolean get() = !filePath.isNullOrEmpty()
    /**
     * Returns the local path when one exists, otherwise the square URL.
     */
    val pathOrUrl: String? get() = if (isSavedInFS) filePath else urlSquare
    /**
     * Falls back to urlThumb when there is no local file; neither getter ever returns urlLarge or
     * url.
     */
    val pathOrUrlFull: String? get() = if (isSavedInFS) filePath else urlThumb

    // filePath is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorChecklistPicture

        if (uuid != other.uuid) return false
        if (createdAt != other.createdAt) return false
        if (comment != other.comment) return false
        if (url != other.url) return false
        if (urlSquare != other.urlSquare) return false
        if (urlThumb != other.urlThumb) return false
        if (urlLarge != other.urlLarge) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same seven fields that equals compares, so equal objects get equal hashes.
        // Each null field adds 0 before the next multiply by 31.
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (urlSquare?.hashCode() ?: 0)
        result = 31 * result + (urlThumb?.hashCode() ?: 0)
        result = 31 * result + (urlLarge?.hashCode() ?: 0)
        return result
    }
}
