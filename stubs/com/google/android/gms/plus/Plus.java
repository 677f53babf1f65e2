// Stands in for Google+ sign-in: signs in the account set here or in the system property
// plus.account (JSON {"id","email","first_name","last_name","image_url"}); with none, sign-in is required.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

public final class Plus {
    private static String account;

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API") {
        @Override
        protected ConnectionResult connect() {
            // Signs in only an account given by setAccount or the plus.account property; with
            // neither, it fails with SIGN_IN_REQUIRED instead of offering a sign-in flow.
            return account() == null ? new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED) : ConnectionResult.RESULT_SUCCESS;
        }
    };

    public static final People PeopleApi = client -> account() == null ? null : new Person(account());

    public static final Account AccountApi = client -> account() == null ? null : account().optString("email");

    private Plus() {}

    public static void setAccount(String json) {
        account = json;
    }

    private static JSONObject account() {
        String json = account != null ? account : System.getProperty("plus.account");
        try {
            return json == null || json.isEmpty() ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final class PlusOptions {
        private PlusOptions() {}

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
