package library.db;

import android.content.Context;
import android.content.SharedPreferences;

import library.model.User;

/** Local copy of the signed-in user (drawer header) and of the user's addresses, kept in the "userData" preferences. */
public class AddressCacheUpdater {

    private final SharedPreferences prefs;

    public AddressCacheUpdater(Context context) {
        prefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /** The user saved by ApiClient.saveUser, or null when none is stored. */
    public User getUser() {
        if (!prefs.contains("first_name")) return null;
        return new User(prefs.getString("first_name", ""), prefs.getString("last_name", ""), prefs.getString("picture", ""));
    }

    public void clearUser() {
        prefs.edit().remove("first_name").remove("last_name").remove("picture").apply();
    }

    /** Drops the stored addresses before ApiClient.saveAddresses writes the new list. */
    public void update() {
        prefs.edit().remove("addresses").apply();
    }
}
