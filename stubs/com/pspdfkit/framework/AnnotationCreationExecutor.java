// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Undo of a recorded creation ({@link AnnotationEdit#forCreation}) takes the annotation off its page of the
 * fragment's document, redo puts the same annotation back.
 */
public final class AnnotationCreationExecutor extends BaseUndoExecutor<AnnotationEdit> {
    private final PdfFragment fragment;
    /** The annotations of the edits undone so far (a re-added annotation gets a new object number). */
    private final Map<AnnotationEdit, Annotation> annotations = new HashMap<>();

    public AnnotationCreationExecutor(PdfFragment fragment) {
        super(AnnotationEdit.class);
        this.fragment = fragment;
    }

    private Annotation annotation(AnnotationEdit edit) {
        if (annotations.containsKey(edit)) return annotations.get(edit);
        if (edit.mode != AnnotationEdit.Mode.CREATION || fragment.getDocument() == null) return null;
        for (Annotation annotation : fragment.getDocument().getAnnotationProvider().getAnnotations(edit.pageIndex)) {
            if (annotation.getObjectNumber() == edit.objectNumber) return annotation;
        }
        return null;
    }

    @Override
    public void performUndo(AnnotationEdit edit) {
        Annotation annotation = annotation(edit);
        annotations.put(edit, annotation);
        fragment.getDocument().getAnnotationProvider().removeAnnotationFromPage(annotation);
    }

    @Override
    public void performRedo(AnnotationEdit edit) {
        fragment.getDocument().getAnnotationProvider().addAnnotationToPage(annotations.get(edit));
    }

    @Override
    public boolean canUndo(AnnotationEdit edit) {
        Annotation annotation = annotation(edit);
        return annotation != null && annotation.isAttached();
    }

    @Override
    public boolean canRedo(AnnotationEdit edit) {
        Annotation annotation = annotations.get(edit);
        return annotation != null && !annotation.isAttached();
    }
}
