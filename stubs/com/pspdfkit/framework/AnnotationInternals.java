// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds an annotation's properties and tells listeners about each change. */
public final class AnnotationInternals {
    private final Annotation annotation;
    private AnnotationProperties properties = new AnnotationProperties();
    private final List<AnnotationPropertyChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Runnable onChange;

    public AnnotationInternals(Annotation annotation) {
        this.annotation = annotation;
    }

    public AnnotationProperties getProperties() {
        return properties;
    }

    /** Replaces all properties (undo/redo of a recorded snapshot). */
    public void setProperties(AnnotationProperties newProperties) {
        properties = new AnnotationProperties(newProperties);
        if (onChange != null) onChange.run();
    }

    public void setProperty(int key, Object value) {
        Object old = properties.set(key, value);
        if (Objects.equals(old, value)) return;
        for (AnnotationPropertyChangeListener listener : listeners) {
            listener.onAnnotationPropertyChange(annotation, key, old, value);
        }
        if (onChange != null) onChange.run();
    }

    /** Called after every property change while the annotation is attached to a document. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public void addOnAnnotationPropertyChangeListener(AnnotationPropertyChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnAnnotationPropertyChangeListener(AnnotationPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in keeps no native object: properties are the only state. */
    public void synchronizeToNativeObjectIfAttached() {}
}
