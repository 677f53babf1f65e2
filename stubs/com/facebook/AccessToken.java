// Stands in for the Facebook SDK's AccessToken: carries the signed-in account (no key is made).
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;
    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
