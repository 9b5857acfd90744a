/*
 * Groups several edits so an undo executor can revert or replay them together.
 */
package com.pspdfkit.framework;

import java.util.List;

public class CompositeEdit implements Edit {

    final List<? extends Edit> edits;

    public CompositeEdit(List<? extends Edit> edits) {
        this.edits = edits;
    }
}
