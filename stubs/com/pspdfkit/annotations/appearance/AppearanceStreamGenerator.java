// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.appearance;

import com.pspdfkit.annotations.Annotation;

/** Supplies an annotation's appearance; the stand-in draws none, so it only carries the options. */
public interface AppearanceStreamGenerator {

    /** Same order as NativeAPStreamGenerationOptions. */
    enum AppearanceStreamGenerationOptions {
        DONT_GENERATE, USE_APPEARANCE_STREAM_FOR_RENDERING, REMOVE_EXISTING_APPEARANCE_STREAM
    }

    java.util.EnumSet<AppearanceStreamGenerationOptions> getAppearanceStreamGenerationOptions(Annotation annotation);
}
