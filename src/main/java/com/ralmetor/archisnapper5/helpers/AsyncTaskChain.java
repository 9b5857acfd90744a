/*
 * Runs asynchronous steps in sequence: doNext queues WaterfallTask callbacks, onSuccess and
 * onError set the final handlers, and start calls the first queued task with an OnTaskDone
 * callback. A null exception removes that task and starts the next, or fires the success handler
 * when none remain; a non-null one stops the chain, leaves the failed task queued and goes to the
 * error handler.
 */
package com.ralmetor.archisnapper5.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskChain {

    /**
     * Pending tasks in run order; finished ones are removed from the front, so the list shrinks as
     * the chain advances.
     */
    List<WaterfallTask> waterfallTasks = new ArrayList<>();

    private OnCompletionTask onCompletionTask;
    private OnFailureTask onFailureTask;

    private OnTaskDone onTaskDone;

    private WaterfallTask waterfallTask;

    public AsyncTaskChain doNext(WaterfallTask waterfallTask) {


        waterfallTasks.add(waterfallTask);

        return this;
    }

    public AsyncTaskChain onSuccess(OnCompletionTask onSuccess) {

        this.onCompletionTask = onSuccess;

        return this;
    }


    public AsyncTaskChain onError(OnFailureTask onError) {

        this.onFailureTask = onError;

        return this;
    }
    /**
     * Throws IndexOutOfBoundsException if no task was queued, because it reads element 0
     * unconditionally.
     */
    public AsyncTaskChain start() {

        AsyncTaskChain self = this;

        // Runs the first task; when it succeeds it is removed and the next one is started
        this.waterfallTasks.get(0).waterfallTask(e -> {
            if(e == null) {
                // The list is empty here only if a done callback runs after the chain has already
                // finished.
                if(self.waterfallTasks.size() > 0) {

                    self.waterfallTasks.remove(0);
                    if(self.waterfallTasks.size() == 0) {
                        if(self.onCompletionTask != null)
                            self.onCompletionTask.completionTask();
                    }
                    else {
                        self.start();
                    }
                }
                else {
                    Log.d("AsyncTaskChain", "Completion has been fired earlier than it had to");
                }
            }
            else {
                if(self.onFailureTask != null) {
                    self.onFailureTask.onFailureTask(e);
                }
            }
        });

        return this;
    }

    public interface OnCompletionTask {
        void completionTask();
    }

    public interface OnFailureTask {
        void onFailureTask(Exception e);
    }

    public interface OnTaskDone {
        void onTaskDone(Exception e);
    }

    public interface WaterfallTask {
        void waterfallTask(OnTaskDone onTaskDone);
    }
}
