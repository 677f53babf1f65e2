// Stands in for Play services Clearcut's ClearcutLogger: usage events go to an in-memory sink.
package com.google.android.gms.clearcut;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClearcutLogger {
    public static final List<byte[]> LOGGED = Collections.synchronizedList(new ArrayList<byte[]>());

    public ClearcutLogger(Context context, String logSourceName, String uploadAccountName) {}

    public LogEventBuilder newEvent(byte[] event) {
        return new LogEventBuilder(event);
    }

    public class LogEventBuilder {
        private final byte[] event;

        private LogEventBuilder(byte[] event) {
            this.event = event;
        }

        public PendingResult<Status> log() {
            LOGGED.add(event);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
