// Stands in for Play services base's PendingResult (nothing here reads the result).
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    public PendingResult(R result) {}
}
