// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Same order as AppearanceStreamGenerator.AppearanceStreamGenerationOptions. */
public enum NativeAPStreamGenerationOptions {
    DONT_GENERATE, USE_APPEARANCE_STREAM_FOR_RENDERING, REMOVE_EXISTING_APPEARANCE_STREAM
}
