// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the call list, kept on
// the device and synced to the server.
package com.jm.toolkit.manager.calllist;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.calllist.entity.CallDetailRecord;

import java.util.ArrayList;
import java.util.List;

public class CallListManager {

    private final List<CallDetailRecord> mRecords = new ArrayList<>();

    public synchronized List<CallDetailRecord> getCallRecords() {
        return new ArrayList<>(mRecords);
    }

    /**
     * Keeps the record on the device; syncing it needs the server.
     */
    public void insertCallRecord(CallDetailRecord record, IJMCallback<Void, JMResult> callback) {
        synchronized (this) {
            mRecords.add(record);
        }
        ToolkitCallbacks.success(callback, null);
    }
}
