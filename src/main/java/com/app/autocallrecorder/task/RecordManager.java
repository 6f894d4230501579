package com.app.autocallrecorder.task;

import net.callrec.app.RecordingListener;

import java.util.ArrayList;

public class RecordManager {
    private static RecordManager instance;
    private final ArrayList<RecordingListener> listeners = new ArrayList<>();

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void addListener(RecordingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecordingListener listener) {
        listeners.remove(listener);
    }
}
