// Stands in for Google+'s Person (id, name and image of the signed-in account).
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

/**
 * A JSON-backed class here, where Google+ defines Person as an interface.
 */
public final class Person {
    private final JSONObject account;

    public Person(JSONObject account) {
        this.account = account;
    }

    public String getId() {
        return account.optString("id");
    }

    public Name getName() {
        return new Name();
    }

    public Image getImage() {
        return new Image();
    }

    public final class Name {
        public String getGivenName() {
            return account.optString("first_name");
        }

        public String getFamilyName() {
            return account.optString("last_name");
        }
    }

    public final class Image {
        public String getUrl() {
            return account.optString("image_url");
        }
    }
}
