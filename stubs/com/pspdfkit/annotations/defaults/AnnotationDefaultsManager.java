// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.defaults;

import com.pspdfkit.annotations.AnnotationType;

import java.util.HashMap;
import java.util.Map;

/** Default-value providers per annotation type. */
public class AnnotationDefaultsManager {
    private final Map<AnnotationType, AnnotationDefaultsProvider> providers = new HashMap<>();

    public void setAnnotationDefaultsProvider(AnnotationType type, AnnotationDefaultsProvider provider) {
        providers.put(type, provider);
    }

    /** The type's provider if it is of the given class, else null. */
    public <T> T getAnnotationDefaultsProvider(AnnotationType type, Class<T> providerClass) {
        AnnotationDefaultsProvider provider = providers.get(type);
        return providerClass.isInstance(provider) ? providerClass.cast(provider) : null;
    }
}
