// Stands in for the Facebook SDK's GraphResponse (the "me" request here does not fail).
package com.facebook;

public class GraphResponse {
    GraphResponse() {}

    public FacebookRequestError getError() {
        return null;
    }
}
