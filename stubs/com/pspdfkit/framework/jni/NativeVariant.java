// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.List;
import java.util.Map;

/** A PDF object value as the document core holds it: String, name, Boolean, Long, Double, List or Map. */
public final class NativeVariant {
    private final Object value;
    private final boolean name;

    public NativeVariant(Object value, boolean name) {
        this.value = value;
        this.name = name;
    }

    public Object getValue() { return value; }

    public boolean isName() { return name; }

    @SuppressWarnings("unchecked")
    public List<NativeVariant> getList() { return value instanceof List ? (List<NativeVariant>) value : null; }

    @SuppressWarnings("unchecked")
    public Map<String, NativeVariant> getMap() { return value instanceof Map ? (Map<String, NativeVariant>) value : null; }
}
