/*
 * Tests the undo machinery. A registry hands out an executor for an edit, and a composite executor
 * passes each part of a CompositeEdit back through that registry. An EditRecorder sends the edits
 * made between startRecording and stopRecording. The undo and redo work shows up in the log at
 * once, but the UndoRedoListener hears nothing until the main looper is idled.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UndoTest {
    /**
     * Shared by every StepExecutor of one test instance; each perform call appends "undo x" or
     * "redo x" in call order.
     */
    private final List<String> log = new ArrayList<>();

    static class Step implements Edit {
        final String name;

        Step(String name) { this.name = name; }
    }

    /**
     * A subclass of Step; the registry returns no executor for it even though StepExecutor handles
     * Step.
     */
    static class SubStep extends Step {
        SubStep() { super("sub"); }
    }

    class StepExecutor extends BaseUndoExecutor<Step> {
        /**
         * Step.class tells the base executor which edit type this executor handles.
         */
        StepExecutor(UndoRedoListener<Step> listener) { super(Step.class, listener); }

        @Override public void performUndo(Step edit) { log.add("undo " + edit.name); }

        @Override public void performRedo(Step edit) { log.add("redo " + edit.name); }

        @Override public boolean canUndo(Step edit) { return true; }

        @Override public boolean canRedo(Step edit) { return true; }
    }

    @Test
    public void compositeUndoesInReverseAndRedoesInOrderThenTellsTheListener() throws Exception {
        List<Edit> heard = new ArrayList<>();
        UndoExecutorRegistry registry = new UndoExecutorRegistry();
        registry.register(new StepExecutor((executor, edit) -> heard.add(edit)));
        // The composite executor is given the registry so it can find the executor for each part
        // of a composite.
        registry.register(new CompositeUndoExecutor(registry));
        CompositeEdit edit = new CompositeEdit(Arrays.asList(new Step("a"), new Step("b"), new Step("c")));

        assertTrue(registry.getExecutor(edit).canUndo(edit));
        // Undo walks the parts last to first (c, b, a), and the redo below walks them first to
        // last.
        registry.getExecutor(edit).undo(edit);
        registry.getExecutor(edit).redo(edit);

        assertEquals(Arrays.asList("undo c", "undo b", "undo a", "redo a", "redo b", "redo c"), log);
        // Nothing is heard yet: listener calls are delivered through the main looper, and only
        // idling it runs them.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Six notifications, one for each of the three steps in the undo pass and again in the
        // redo pass.
        assertEquals(6, heard.size());
        // A composite with no parts cannot be undone.
        assertFalse(registry.getExecutor(edit).canUndo(new CompositeEdit(new ArrayList<Edit>())));
        assertNull(registry.getExecutor(new SubStep()));
    }

    @Test
    public void recorderSendsOneEditPerRecordingWindow() {
        List<Edit> sent = new ArrayList<>();
        // The instance initializer adds an edit before any recording starts; it must not reach the
        // sink, since only two edits are sent in all.
        EditRecorder<Step> recorder = new EditRecorder<Step>(sent::add) {
            { addEdit(new Step("before start")); }
        };
        Step a = new Step("a"), b = new Step("b");

        recorder.startRecording();
        recorder.edits.add(a);
        // A window with one edit sends that edit itself, not a composite.
        recorder.stopRecording();
        recorder.startRecording();
        recorder.edits.add(a);
        recorder.edits.add(b);
        // A window with two edits sends one CompositeEdit holding them in the order they were
        // added.
        recorder.stopRecording();
        // A second stop with no open window sends nothing.
        recorder.stopRecording();

        assertEquals(2, sent.size());
        assertSame(a, sent.get(0));
        assertEquals(Arrays.asList(a, b), ((CompositeEdit) sent.get(1)).edits);
    }
}
