// Stand-in for net.callrec.app.Processor, the native call-audio capture of the callrec library.
// Device-level capture cannot run here: start reports the recording stopped, so the caller falls
// back to the microphone; stop has nothing left to end.
package net.callrec.app;

import android.content.Context;
import android.os.Bundle;

public class Processor extends ProcessingBase {
    private RecordingListener listener;

    public void init(Context context, RecordingListener listener) {
        this.listener = listener;
    }

    public void start(Bundle params) {
        listener.onRecordingStopped();
    }

    public void stop() {
    }
}
