// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class Preconditions {
    public static void requireArgumentNotNull(Object argument, String message) {
        if (argument == null) throw new IllegalArgumentException(message);
    }
}
