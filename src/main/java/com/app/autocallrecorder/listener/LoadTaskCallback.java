/*
 * Callback that keeps a weak link to its current RecordTask, which RecordingLoader checks and
 * replaces, and receives each loaded recording.
 */
package com.app.autocallrecorder.listener;

import com.app.autocallrecorder.model.Recording;
import com.app.autocallrecorder.task.RecordTask;

import java.lang.ref.WeakReference;

public interface LoadTaskCallback {

    WeakReference<RecordTask> getTask();

    void setTask(WeakReference<RecordTask> task);

    void onRecordLoaded(Recording recording);
}
