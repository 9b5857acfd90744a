package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Base class for {@link UndoExecutor}s implementing common undo/redo logic.
 */
public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {

    private final Class<T> editClass;

    private final UndoRedoListener<? super T> listener;

    /**
     * @param editClass     {@link Class} of the edits this {@link UndoExecutor} supports.
     */
    protected BaseUndoExecutor(@NonNull Class<T> editClass) {
        // With a null listener, notifyListener returns early and undo/redo do nothing beyond the
        // subclass call.
        this(editClass, null);
    }

    /**
     * @param editClass     {@link Class} of the edits this {@link UndoExecutor} supports.
     * @param listener      Listener to get notified when an edit has been successfully undone or redone.
     */
    protected BaseUndoExecutor(@NonNull Class<T> editClass, @Nullable UndoRedoListener<? super T> listener) {
        // editClass is required because the registry uses it as the lookup key.
        Preconditions.requireArgumentNotNull(editClass, "editClass may not be null");
        this.editClass = editClass;
        this.listener = listener;
    }

    /**
     * Implemented by subclasses to undo a specific edit.
     *
     * Should throw if undo fails.
     */
    public abstract void performUndo(T edit) throws UndoEditFailedException;

    /**
     * Implemented by subclasses to redo a specific edit. (should be the exact opposite of {@link #performUndo(Edit)}.
     *
     * Should throw if redo fails.
     */
    public abstract void performRedo(T edit) throws RedoEditFailedException;

    @Override
    public final void undo(@NonNull T edit) throws UndoEditFailedException {
        // The listener is notified only if performUndo returns without throwing.
        performUndo(edit);
        notifyListener(edit);
    }

    @Override
    public final void redo(@NonNull T edit) throws RedoEditFailedException {
        // The listener is notified only if performRedo returns without throwing.
        performRedo(edit);
        notifyListener(edit);
    }

    @Override
    public final Class<T> getEditClass() {
        return editClass;
    }

    /**
     * Tries to sends a callback to the registered {@link UndoRedoListener},
     * making sure all exceptions are caught and logged.
     */
    private void notifyListener(@NonNull final T edit) {
        if (listener == null) {
            return;
        }
        // Delivery is posted to the main thread, so undo and redo return before the listener runs.
        Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UndoRedoListener>() {
            @Override public void accept(UndoRedoListener listener) throws Exception {
                // Listener exceptions are logged here and never reach the caller of undo or redo.
                try {
                    listener.onUndoRedo(BaseUndoExecutor.this, edit);
                } catch (Exception exception) {
                    Logger2.log(15, "PSPDFKit.BaseUndoExecutor", "UndoExecutorListener listener threw unexpected exception", exception);
                }
            }
        });
    }

    /**
     * Callback which is executed after an edit has been successfully performed or reverted.
     * Runs on the UI thread.
     *
     * @param <T> Type of edit that the listener supports.
     */
    public interface UndoRedoListener<T extends Edit> {

        /**
         * Executed after an edit has been undone or redone.
         *
         * @param executor  {@link UndoExecutor} that modified the edit's state.
         * @param edit      The edit that has been modified by the executor.
         */
        void onUndoRedo(@NonNull BaseUndoExecutor<? extends T> executor, T edit);
    }
}
