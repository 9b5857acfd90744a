package com.pspdfkit.framework;

import java.util.HashMap;

/**
 * Maps edit types to their associated {@link UndoExecutor}s and allows to retrieve the correct 
 * {@code UndoExecutor} for an {@link Edit} instance.
 */
public final class UndoExecutorRegistry {

    private final HashMap<Class<? extends Edit>, UndoExecutor> executors = new HashMap<>();

    /**
     * Registers an {@link UndoExecutor}, making it possible to use it to revert or replay edits of its type.
     */
    public final <T extends Edit> void register(UndoExecutor<T> executor) {
        // Only one executor is kept per edit class, and a later registration for the same class
        // replaces the earlier one.
        executors.put(executor.getEditClass(), executor);
    }

    /**
     * Returns the registered {@link UndoExecutor} for edits of the passed type, null if no {@code UndoExecutor}
     * was registered for the given edit type.
     *
     * To be used with care unless a cast is guaranteed to succeed.
     */
    public final <T extends Edit> UndoExecutor<? super T> getExecutor(T edit) {
        // The lookup uses the edit's exact runtime class, so a subclass of a registered class is
        // not matched and returns null.
        return executors.get(edit.getClass());
    }
}
