// Stands in for Play services base's Api: names a service a GoogleApiClient connects to.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The result a connection to this service gets (sign-in services refuse when no account is set). */
    protected ConnectionResult connect() {
        return ConnectionResult.RESULT_SUCCESS;
    }
}
