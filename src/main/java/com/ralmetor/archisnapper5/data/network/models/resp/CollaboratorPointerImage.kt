/*
 * Holds a collaborator pointer's zoom and plan screenshot URLs, read from JSON and stored by Realm
 * with the zoom URL as primary key. nameForAdapter carries a display label and defaults to the
 * secondary-location name. Equality and hashing look only at the two URLs, so filePath and the
 * label never change them.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmModel
import io.realm.annotations.RealmClass
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Ignore

@RealmClass
open class CollaboratorPointerImage(
    @PrimaryKey @JsonProperty("zoom_screenshot_url") var zoomScreenshotUrl: String? = null,
    @JsonProperty("plan_screenshot_url") var planScreenshotUrl: String? = null,
    var filePath: String? = null,
    // not persisted by Realm
    @Ignore var nameForAdapter: String = SECONDARY_LOCATION_NAME
) : RealmModel {
    /**
     * Counts as empty when either URL is null or blank, not only when both are.
     */
    fun isEmpty() = planScreenshotUrl.isNullOrEmpty() || zoomScreenshotUrl.isNullOrEmpty()
    val isSavedInFS get() = !filePath.isNullOrEmpty()
    val pathOrUrl: String? get() = if (isSavedInFS) filePath else zoomScreenshotUrl
    /**
     * A saved local file overrides the plan URL too, so both getters then return the same path.
     */
    val pathOrBigUrl: String? get() = if (isSavedInFS) filePath else planScreenshotUrl

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollaboratorPointerImage

        if (zoomScreenshotUrl != other.zoomScreenshotUrl) return false
        if (planScreenshotUrl != other.planScreenshotUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = zoomScreenshotUrl?.hashCode() ?: 0
        result = 31 * result + (planScreenshotUrl?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val MAIN_LOCATION_NAME = "Main location"
        const val SECONDARY_LOCATION_NAME = "Additional location"
    }
}
