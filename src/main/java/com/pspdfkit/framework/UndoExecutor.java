package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Instances of this interface can be used to undo and redo a specific type of edit
 * performed on the document.
 *
 * @param <E> Type of edit the {@code UndoExecutor} is able to undo and redo.
 *
 * @see UndoExecutorRegistry
 *
 */
public interface UndoExecutor<E extends Edit> {

    /**
     * @return True if this {@code UndoExecutor} can revert the passed edit, false otherwise.
     */
    boolean canUndo(@NonNull E edit);

    /**
     * @return True if this {@code UndoExecutor} can replay the passed edit, false otherwise.
     */
    boolean canRedo(@NonNull E edit);

    /**
     * Undoes an edit.
     */
    void undo(@NonNull E edit) throws UndoEditFailedException;

    /**
     * Redoes a previously undone edit.
     */
    void redo(@NonNull E edit) throws RedoEditFailedException;

    /**
     * @see Edit
     */
    Class<? extends Edit> getEditClass();
}
