/*
 * Runs on the main thread when the editor's 300 ms typing timer elapses. It clears the timer
 * reference and finishes the open contents task, so the next keystroke starts a new edit.
 */
package com.pspdfkit.framework;

import io.reactivex.functions.Consumer;

final class PendingUpdateConsumer implements Consumer {
    final NoteAnnotationEditor editor;

    PendingUpdateConsumer(final NoteAnnotationEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void accept(final Object value) throws Exception {
        this.editor.updateDisposable = null;
        if (this.editor.contentsTask != null) {
            this.editor.contentsTask.finish();
            this.editor.contentsTask = null;
        }
    }
}
