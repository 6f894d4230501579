// Stand-in for net.callrec.app.ProcessingBase of the native call-audio capture library: the bundle
// keys and call-type values that CallRecordService passes to Processor.start.
package net.callrec.app;

public abstract class ProcessingBase {

    public static final class IntentKey {
        public static final IntentKey INSTANCE = new IntentKey();

        private IntentKey() {
        }

        public String getFilePath() {
            return "FILE_PATH";
        }

        public String getPhoneNumber() {
            return "PHONE_NUMBER";
        }

        public String getCallType() {
            return "CALL_TYPE";
        }
    }

    public static final class CallType {
        public static final CallType INSTANCE = new CallType();

        private CallType() {
        }

        public int getIncoming() {
            return 1;
        }

        public int getOutgoing() {
            return 2;
        }
    }
}
