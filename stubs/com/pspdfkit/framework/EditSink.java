// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Receives finished edits (e.g. from an {@link EditRecorder}). */
public interface EditSink {
    void onEditRecorded(Edit edit);
}
