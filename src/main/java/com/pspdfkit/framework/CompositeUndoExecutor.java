/*
 * Undoes and redoes a CompositeEdit by looking up each child's executor in the shared registry by
 * the child's exact class and applying it to that child. Undo walks the list last to first and
 * redo first to last, so the children unwind in reverse of the order they were replayed.
 */
package com.pspdfkit.framework;

/**
 * {@link UndoExecutor} which performs composite undo. 
 * The {@link UndoExecutor} delegates to other {@link UndoExecutor}s for the same {@link Edit}.
 */
public final class CompositeUndoExecutor extends BaseUndoExecutor<CompositeEdit> {

    private final UndoExecutorRegistry executors;

    public CompositeUndoExecutor(UndoExecutorRegistry executors) {
        super(CompositeEdit.class);
        this.executors = executors;
    }

    @Override
    public final void performUndo(CompositeEdit edit) throws UndoEditFailedException {
        for (int i = edit.edits.size() - 1; i >= 0; i--) {
            Edit childEdit = edit.edits.get(i);
            UndoExecutor<? super Edit> executor = executors.getExecutor(childEdit);
            executor.undo(childEdit);
        }
    }

    @Override
    public final void performRedo(CompositeEdit edit) throws RedoEditFailedException {
        for (Edit childEdit : edit.edits) {
            UndoExecutor<? super Edit> executor = executors.getExecutor(childEdit);
            executor.redo(childEdit);
        }
    }

    @Override
    public final boolean canRedo(CompositeEdit edit) {
        // Only the first child is checked, since redo starts there; an empty composite can never
        // be redone.
        if (!edit.edits.isEmpty()) {
            Edit childEdit = edit.edits.get(0);
            UndoExecutor executor = executors.getExecutor(childEdit);
            return executor != null && executor.canRedo(childEdit);
        }
        return false;
    }

    @Override
    public final boolean canUndo(CompositeEdit edit) {
        // Mirrors canRedo with the last child, which undo reverts first; an empty composite
        // reports false.
        if (!edit.edits.isEmpty()) {
            Edit childEdit = edit.edits.get(edit.edits.size() - 1);
            UndoExecutor executor = executors.getExecutor(childEdit);
            return executor != null && executor.canUndo(childEdit);
        }
        return false;
    }
}
