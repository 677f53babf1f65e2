// Stands in for Play services Clearcut's ClearcutLogger: usage events are dropped.
package com.google.android.gms.clearcut;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ClearcutLogger {
    public ClearcutLogger(Context context, String logSourceName, String uploadAccountName) {}

    public LogEventBuilder newEvent(byte[] event) {
        return new LogEventBuilder();
    }

    public class LogEventBuilder {
        /**
         * Drops the event without sending it and reports success at once, unlike the real logger.
         */
        public PendingResult<Status> log() {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
