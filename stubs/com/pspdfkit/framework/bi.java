// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Parsed annotation properties, as NativeConverters uses them (name kept as the callers write it). */
public final class bi {
    public final ByteBuffer buffer;

    private bi(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static bi a(ByteBuffer buffer) {
        return new bi(buffer);
    }
}
