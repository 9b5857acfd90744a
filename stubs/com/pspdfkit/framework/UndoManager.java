// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps recorded edits on an undo and a redo stack and replays them through the registered executors. */
public final class UndoManager implements EditSink {
    private final UndoExecutorRegistry registry;
    private final Deque<Edit> undoStack = new ArrayDeque<>();
    private final Deque<Edit> redoStack = new ArrayDeque<>();

    public UndoManager(UndoExecutorRegistry registry) {
        this.registry = registry;
    }

    public void record(Edit edit) {
        undoStack.push(edit);
        redoStack.clear();
    }

    @Override
    public void onEditRecorded(Edit edit) {
        record(edit);
    }

    public boolean canUndo() {
        Edit edit = undoStack.peek();
        UndoExecutor<? super Edit> executor = edit == null ? null : registry.getExecutor(edit);
        return executor != null && executor.canUndo(edit);
    }

    public boolean canRedo() {
        Edit edit = redoStack.peek();
        UndoExecutor<? super Edit> executor = edit == null ? null : registry.getExecutor(edit);
        return executor != null && executor.canRedo(edit);
    }

    public void undo() throws UndoEditFailedException {
        if (!canUndo()) throw new UndoEditFailedException("Nothing to undo.");
        Edit edit = undoStack.pop();
        registry.getExecutor(edit).undo(edit);
        redoStack.push(edit);
    }

    public void redo() throws RedoEditFailedException {
        if (!canRedo()) throw new RedoEditFailedException("Nothing to redo.");
        Edit edit = redoStack.pop();
        registry.getExecutor(edit).redo(edit);
        undoStack.push(edit);
    }
}
