/*
 * Called once a recording has changed, as renameRecording does after a successful rename.
 */
package com.app.autocallrecorder.listener;

import com.app.autocallrecorder.model.Recording;

public interface RecordingChangeListener {

    void onRecordingChanged(Recording recording);

}
