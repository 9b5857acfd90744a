package com.pspdfkit.framework;

/**
 * Instances of this interface describe an edit performed on the document that can be undone and redone.
 *
 * They should be immutable and should store copies of any mutable datatype that is changed as part of the edit,
 * so later modifications to annotations cannot affect the stored undo information.
 */
public interface Edit {}
