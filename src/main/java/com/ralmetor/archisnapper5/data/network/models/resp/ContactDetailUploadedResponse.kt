/*
 * Wraps the nullable ContactDetail that Jackson reads from the contact_detail key of a response.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

import com.fasterxml.jackson.annotation.JsonProperty
import com.ralmetor.archisnapper5.data.models.ContactDetail

data class ContactDetailUploadedResponse(
    @JsonProperty("contact_detail")
    val contactDetail: ContactDetail?
)
