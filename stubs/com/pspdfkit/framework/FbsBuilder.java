// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the flatbuffer objects in memory: each created object gets an offset (1, 2, ...; 0 means none)
 * and can be read back with {@link #get(int)}.
 */
public final class FbsBuilder {
    private final List<Object> objects = new ArrayList<>();
    final List<Object> pending = new ArrayList<>();

    public void prep(int size, int additionalBytes) {}

    public void addInt(int value) { pending.add(value); }

    public void addLong(long value) { pending.add(value); }

    public int createString(String value) { return add(value); }

    /** Ends the struct made of the scalars added since the last end. */
    public int endObject() {
        Object value = pending.size() == 1 ? pending.get(0) : new ArrayList<>(pending);
        pending.clear();
        return add(value);
    }

    public int add(Object object) {
        objects.add(object);
        return objects.size();
    }

    public Object get(int offset) {
        return offset > 0 && offset <= objects.size() ? objects.get(offset - 1) : null;
    }

    public String getString(int offset) {
        return (String) get(offset);
    }
}
