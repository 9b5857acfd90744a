// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

/**
 * Records the change of an annotation's properties between {@link #start()} and {@link #finish()} as one
 * undoable edit sent to the sink.
 */
public final class ContentsUpdateTask extends EditRecorder<ContentsUpdateTask.PropertiesEdit> {
    private final Annotation annotation;
    private AnnotationProperties before;

    private ContentsUpdateTask(Annotation annotation, EditSink sink) {
        super(sink != null ? sink : edit -> { });
        this.annotation = annotation;
    }

    public static ContentsUpdateTask create(Annotation annotation, EditSink sink) {
        return new ContentsUpdateTask(annotation, sink);
    }

    public void start() {
        before = new AnnotationProperties(annotation.getInternal().getProperties());
        startRecording();
    }

    public void finish() {
        if (before != null) {
            AnnotationProperties after = new AnnotationProperties(annotation.getInternal().getProperties());
            if (!after.equals(before)) addEdit(new PropertiesEdit(annotation, before, after));
            before = null;
        }
        stopRecording();
    }

    /** An annotation's properties before and after a change. */
    public static final class PropertiesEdit extends PageObjectEdit {
        final Annotation annotation;
        final AnnotationProperties before;
        final AnnotationProperties after;

        PropertiesEdit(Annotation annotation, AnnotationProperties before, AnnotationProperties after) {
            super(annotation.getPageIndex(), annotation.getObjectNumber());
            this.annotation = annotation;
            this.before = before;
            this.after = after;
        }
    }

    /** Undo puts the properties back as they were before the change, redo as after it. */
    public static final class PropertiesEditExecutor extends BaseUndoExecutor<PropertiesEdit> {
        public PropertiesEditExecutor() {
            super(PropertiesEdit.class);
        }

        @Override
        public void performUndo(PropertiesEdit edit) {
            edit.annotation.getInternal().setProperties(edit.before);
        }

        @Override
        public void performRedo(PropertiesEdit edit) {
            edit.annotation.getInternal().setProperties(edit.after);
        }

        @Override
        public boolean canUndo(PropertiesEdit edit) {
            return edit.annotation.isAttached();
        }

        @Override
        public boolean canRedo(PropertiesEdit edit) {
            return edit.annotation.isAttached();
        }
    }
}
