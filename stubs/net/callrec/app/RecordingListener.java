// Stand-in for net.callrec.app.RecordingListener, the callback of the native call-audio capture
// library (members as CallRecordService implements them).
package net.callrec.app;

public interface RecordingListener {
    void onRecordingStarted();

    void onRecordingStopped();
}
