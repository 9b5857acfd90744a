package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for items which receive many small edits in batch before they can be acted upon
 * (e.g. changes to the same annotation properties in quick succession).
 *
 * This calls {@link EditSink#onEditRecorded(Edit)} on the linked {@link EditSink}
 * with an {@link CompositeEdit} when {@link #stopRecording} is called retrieving all edits recorded between {@code startRecording} and {@link #stopRecording}.
 * If only a single edit was recorded then that without wrapping it in a containing {@link CompositeEdit}.
 *
 * @param <T> Type of the {@link Edit} the implementor wants to record.
 */
public abstract class EditRecorder<T extends Edit> {

    protected List<T> edits = new ArrayList<>();

    private final EditSink sink;
    private boolean recording = false;

    /**
     * Starts recording edits which the subclass can insert via {@link #addEdit(Edit)}.
     */
    public void startRecording() {
        // Calling this again while already recording keeps the edits recorded so far.
        this.recording = true;
    }

    /**
     * Add an edit to the list of recorded edits.
     */
    protected final void addEdit(T edit) {
        // Edits added outside a start/stop window are dropped.
        if(recording) {
            edits.add(edit);
        }
    }

    /**
     * Stops recording and passes changes via the {@link EditSink} callback.
     */
    public void stopRecording() {
        this.recording = false;

        // If nothing was recorded, the sink is not called and no empty composite is created.
        if (edits.size() == 0) {
            return;
        }

        // Bundle all edits up as one.
        Edit edit = edits.size() == 1 ? edits.get(0) : new CompositeEdit(edits);

        // And pass it to the registered sink.
        sink.onEditRecorded(edit);

        // A fresh list is needed because the CompositeEdit keeps a reference to the old one;
        // clearing the old list would empty the edit already sent.
        edits = new ArrayList<>();
    }

    /**
     * @param sink  Where the edits should be sent once recording is complete.
     */
    protected EditRecorder(EditSink sink) {
        this.sink = sink;
    }
}
