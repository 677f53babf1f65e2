/*
 * Serves as the sign-in entry screen. A user who is already logged in is sent straight to
 * MainDrawerActivity; otherwise a push token is requested in the background and SignInFragment is
 * shown. Back navigation pops the register fragment when it is visible and otherwise asks before
 * exiting. Activity results are forwarded to the Facebook CallbackManager created in onCreate.
 */
package library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.br.urbamobi.R;
import com.facebook.CallbackManager;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import library.fragments.SignInFragment;
import library.gcm.GcmConfig;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UserSession;

/**
 * Function: Initializes and loads the login fragment.
 */
public class RegisterActivity extends BaseActivity implements ComponentCallbacks2 {

    public UserSession prefs;
    public CallbackManager callbackManager;
    private Button primaryButton, secondaryButton;
    /**
     * Set on the background thread once a token is obtained, and reset in onDestroy.
     */
    private boolean gcmRegistered;

    @SuppressLint("StaticFieldLeak")
    void registerGcm() {

        // Fetches the token off the main thread. onPostExecute then saves it to the session,
        // storing null when getToken threw IOException.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = null;
                try {
                    InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    String token = instanceID.getToken(
                            GcmConfig.SENDER_ID,
                            "GCM");
                    msg = token;
                    gcmRegistered = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String s) {
                UserSession session = new UserSession(getApplicationContext());
                session.setDeviceToken(s);
            }
        }.execute(null, null, null);

    }

    private void showInitialFragment() {

        addFragment(new SignInFragment(), true, false, AppConstants.TAG_LOGIN_FRAGMENT);

    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to the Facebook CallbackManager so its login callbacks can fire.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Pops the back stack only when the register fragment exists and is visible. In every
        // other case, including the sign-in fragment alone, the exit dialog is shown.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_REGISTER_FRAGMENT);
        if (currentFragment != null) {
            if (currentFragment.isVisible()) {
                this.getSupportFragmentManager().popBackStack();
            } else
                showExitDialog();
        } else
            showExitDialog();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnActionNotification:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);
        prefs = new UserSession(this);

        setNotificationIcon(R.drawable.back);

        // already signed in: go straight to the main screen
        if (!TextUtils.isEmpty(prefs.getUserId()) &&
                (prefs.getLoginType() == 0 || prefs.getLoginType() == 1 && !TextUtils.isEmpty(prefs.getPhone()) && !prefs.getPhone().equals("null"))) {
            // Because && binds tighter than ||, login type 0 is enough, while type 1 also needs a
            // phone that is neither empty nor the text "null". For example, type 1 with phone
            // "null" stays on this screen.
            Intent n = new Intent(
                    this,
                    MainDrawerActivity.class);
            startActivity(n);
            finish();
            // Returning here skips token registration, the sign-in fragment and callbackManager
            // creation, since the activity is finishing.
            return;
        } else {
            registerGcm();
            showInitialFragment();
        }

        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void showExitDialog() {

        AlertDialog.Builder builder;
        // API 21 and above use the Material light alert theme; older versions use the default
        // dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dialog_exit_caps));
        builder.setMessage(getString(R.string.dialog_exit_text));
        builder.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Yes finishes with a slide-out animation; No only cancels the dialog.
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                    }
                });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing())
            builder.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (gcmRegistered) {
            gcmRegistered = false;

        }
    }

    /**
     * Method called on erroneous server response.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        AppUtils.showVolleyError(error, this);
        AppUtils.dismissProgress();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow follows the same back logic as the hardware back key, then the
        // item is passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onTrimMemory(int i) {

        switch (i) {

            // Only UI_HIDDEN is handled, by dropping the button fields; other trim levels do
            // nothing.
            case TRIM_MEMORY_UI_HIDDEN:


                if (primaryButton != null)
                    primaryButton = null;

                if (secondaryButton != null)
                    secondaryButton = null;

                break;
        }


    }

    /**
     * Utility method to show keyboard.
     */
    public void showKeyboard(View view) {
        // Asks the input method to show the keyboard for the given view with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.showSoftInput(
                view,
                InputMethodManager.SHOW_FORCED);
    }


}
