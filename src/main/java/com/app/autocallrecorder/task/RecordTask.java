package com.app.autocallrecorder.task;

import android.os.AsyncTask;

import com.app.autocallrecorder.listener.LoadTaskCallback;
import com.app.autocallrecorder.model.Recording;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordTask extends AsyncTask<Recording, Void, Recording> {
    private final WeakReference<LoadTaskCallback> callbackRef;
    private final RecordingLoader loader;
    private final File file;

    public RecordTask(LoadTaskCallback callback, RecordingLoader loader, File file) {
        this.callbackRef = new WeakReference<>(callback);
        this.loader = loader;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    protected Recording doInBackground(Recording... recordings) {
        return loader.fillDetails(recordings[0]);
    }

    @Override
    protected void onPostExecute(Recording recording) {
        LoadTaskCallback callback = callbackRef.get();
        if (callback == null || callback.getTask() == null) {
            return;
        }
        // The row may have been bound to another recording since this task started
        if (callback.getTask().get() == this) {
            callback.onRecordLoaded(recording);
        }
    }
}
