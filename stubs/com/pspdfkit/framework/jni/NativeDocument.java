// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The document core's document: here its info dictionary and XMP records, kept in memory. */
public final class NativeDocument {
    final Map<String, NativeVariant> info = new LinkedHashMap<>();
    /** namespace -> key -> record */
    final Map<String, Map<String, NativeXMPMetadataRecord>> xmp = new HashMap<>();

    /** The info dictionary's string entries, in a new map. */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        for (Map.Entry<String, NativeVariant> entry : info.entrySet()) {
            if (entry.getValue().getValue() instanceof String && !entry.getValue().isName()) {
                metadata.put(entry.getKey(), (String) entry.getValue().getValue());
            }
        }
        return metadata;
    }
}
