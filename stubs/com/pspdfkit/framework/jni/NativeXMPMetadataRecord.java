// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeXMPMetadataRecord {
    private final String key;
    private final String singleValue;
    private final ArrayList<HashMap<String, String>> multipleValues;

    public NativeXMPMetadataRecord(String key, String singleValue) {
        this(key, singleValue, null);
    }

    public NativeXMPMetadataRecord(String key, String singleValue, ArrayList<HashMap<String, String>> multipleValues) {
        this.key = key;
        this.singleValue = singleValue;
        this.multipleValues = multipleValues;
    }

    public String getKey() { return key; }

    public String getSingleValue() { return singleValue; }

    public ArrayList<HashMap<String, String>> getMultipleValues() { return multipleValues; }
}
