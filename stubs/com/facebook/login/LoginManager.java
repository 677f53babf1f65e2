// Stands in for Facebook login: signs in the account set here or in the system property facebook.account
// (JSON {"id","email","first_name","last_name"}); with none set, the login is cancelled. Posted on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static String account;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public static void setAccount(String json) {
        account = json;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Unlike the SDK, no login screen opens and the activity and permissions are ignored; the
     * result reaches the registered callback directly, not through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String json = account != null ? account : System.getProperty("facebook.account");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (json == null || json.isEmpty()) {
                callback.onCancel();
                return;
            }
            try {
                AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject(json)));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        });
    }
}
