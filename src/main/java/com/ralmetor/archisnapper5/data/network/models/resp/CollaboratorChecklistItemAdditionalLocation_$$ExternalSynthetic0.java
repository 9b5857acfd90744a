/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.ralmetor.archisnapper5.data.network.models.resp;

public class CollaboratorChecklistItemAdditionalLocation_$$ExternalSynthetic0 {
}
