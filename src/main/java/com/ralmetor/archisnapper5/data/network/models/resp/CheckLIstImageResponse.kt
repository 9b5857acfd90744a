/*
 * Wraps the checklist_picture object of an image response, whose URLs come in square, thumb and
 * original sizes.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This annotation covers only the outer class, not the nested CheckListImage, which carries none
 * of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class CheckLIstImageResponse(
        @JsonProperty("checklist_picture")
        var body: CheckListImage? = null
) {

    open class CheckListImage(

        @JsonProperty("updated")
        var updated: Boolean? = false,

        @JsonProperty("url_square")
        var urlSquare: String? = null,

        @JsonProperty("url_thumb")
        var urlThumb: String? = null,

        @JsonProperty("url_original")
        var urlOriginal: String? = null

    )

}
