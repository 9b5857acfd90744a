package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Edit which describes setting certain annotation properties.
 * This is written when they annotation gets deleted or created by a user.
 *
 * This must be passed a copy of all its parameters to prevent interference from changes made later.
 */
public final class AnnotationEdit extends PageObjectEdit {

    /** Annotation type and properties. */
    final AnnotationProperties properties;

    /** Type of the annotation that this edit will operate on. */
    final AnnotationType type;

    /** Appearance stream generator of the annotation that this edit will operate on. */
    final AppearanceStreamGenerator appearanceGenerator;

    /** Whether this edit records the creation or the deletion of the annotation. */
    final int mode;

    /** Bitmap for Stamp annotations **/
    final Bitmap bitmap;

    /**
     * With SOURCE retention, only lint checks mode values; nothing is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ Mode.CREATION, Mode.DELETION })
    public @interface Mode {
        /** Annotation has been created */
        int CREATION = 0x02;

        /** Annotation has been removed */
        int DELETION = 0x01;
    }

    /**
     * Creates an {@link AnnotationEdit} for an annotation that has just been created.
     *
     * @param annotation An annotation whose state shall be saved as part of the edit.
     */
    public static AnnotationEdit forCreation(@NonNull Annotation annotation) {
        // Records the annotation's state right after it was created, so undoing this edit removes
        // that annotation.
        return new AnnotationEdit(annotation, Mode.CREATION);
    }

    /**
     * Creates an {@link AnnotationEdit} for an annotation that is about to be deleted.
     *
     * @param annotation An annotation whose state shall be saved as part of the edit.
     */
    public static AnnotationEdit forDeletion(@NonNull Annotation annotation) {
        // Must be called before the annotation is removed, while its state can still be read.
        return new AnnotationEdit(annotation, Mode.DELETION);
    }

    private AnnotationEdit(@NonNull Annotation annotation, @Mode int mode) {
        // The page index and object number identify which annotation a later undo or redo acts on.
        super(annotation.getPageIndex(), annotation.getObjectNumber());
        this.mode = mode;
        // A new AnnotationProperties instance is built from the current properties, following the
        // copy rule above.
        this.properties = new AnnotationProperties(annotation.getInternal().getProperties());
        this.type = annotation.getType();
        this.appearanceGenerator = annotation.getAppearanceStreamGenerator();

        // The cast relies on the STAMP type always belonging to a StampAnnotation; every other
        // type stores a null bitmap.
        if (type == AnnotationType.STAMP) {
            this.bitmap = ((StampAnnotation) annotation).getBitmap();
        } else {
            this.bitmap = null;
        }
    }
}
