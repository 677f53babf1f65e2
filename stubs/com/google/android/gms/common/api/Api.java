// Stands in for Play services base's Api: names a service a GoogleApiClient connects to.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api<O> {
    public Api(String name) {}

    /** The result a connection to this service gets (sign-in services refuse when no account is set). */
    protected ConnectionResult connect() {
        return ConnectionResult.RESULT_SUCCESS;
    }
}
