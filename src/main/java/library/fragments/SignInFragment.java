/*
 * Signs a user in by email and password, through Facebook or through Google Plus, and also sends
 * password-reset requests. Every path ends in a Volley POST built in requestParams and tagged with
 * a request code that onResponse switches on: 2 for login and 18 for reset. The social paths first
 * gather a profile into shared fields (loginType, socialUniqueId, names, email, picture).
 * loginWithSocial sends those fields, and openSignUp forwards them when the login error names an
 * unknown social id. The Google client is built in onCreate, connected only when its button is
 * tapped, and disconnected in onStop; the Facebook callback is registered in onCreateView.
 */
package library.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;
import java.util.HashMap;

import library.MainDrawerActivity;
import library.component.MyFontButton;
import library.component.MyFontEdittextView;
import library.component.MyTitleFontTextView;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

import org.json.JSONObject;

/**
 * Serves as its own Google connection and failure listener and handles trim-memory levels; clicks,
 * Volley replies and Volley errors are also delivered to this instance.
 */
public class SignInFragment extends RegisterFragment implements ComponentCallbacks2,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the runtime GET_ACCOUNTS prompt raised in onConnected;
     * onRequestPermissionsResult matches on it and passes any other code to the superclass.
     */
    private static final Integer accountsPermissionRequest = 100;
    /**
     * Disabled once a social profile arrives, so a second social attempt can't start during the
     * login request; every failed login reply enables both again, and a denied accounts permission
     * enables the Google one.
     */
    private ImageButton googlePlusButton,   facebookButton;

    /**
     * Last failure reported by the Google client, stored by onConnectionFailed so
     * resolveConnectionError can launch its resolution.
     */
    private ConnectionResult connectionResult;

    private GoogleApiClient googleApiClient;

    /**
     * isResolving is true while a resolution screen is open, so onConnectionFailed drops further
     * failures; signInRequested records a tap on the Google button, so a failure is only resolved
     * when the user asked to sign in.
     */
    private boolean isResolving,  signInRequested;

    private MyFontEdittextView emailInput, passwordInput;

    /**
     * Set only once showForgotPasswordDialog has run; the dialog's OK branch in onClick and
     * requestPasswordReset both read it.
     */
    private MyFontEdittextView forgotEmailInput;

    /**
     * Social profile filled by the Facebook or Google path; onCreate sets each to an empty string,
     * and openSignUp passes them on as arguments.
     */
    private String loginType, firstName, lastName, email, socialUniqueId, pictureUrl;

    /**
     * Shared by every request builder and replaced on each call; onTrimMemory may clear and drop
     * it when the UI is hidden.
     */
    private HashMap<String, String> requestParams;

    private RequestQueue requestQueue;

    /**
     * Kept as a field so a successful reset reply can close the dialog.
     */
    private Dialog forgotPasswordDialog;

    private UserSession preferences;


    /**
     * Fetches the logged-in Facebook profile; on success it stores the fields and posts a social
     * login, on a Graph error it dismisses the progress shown by the Facebook success callback and
     * shows a failure toast.
     */
    private void handleFacebookLogin(LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() == null) {
                            // Both social buttons stay off until the login reply; the failure
                            // branch of onResponse turns them back on.
                            googlePlusButton.setEnabled(false);
                            facebookButton.setEnabled(false);
                            loginType = "facebook";
                            socialUniqueId = object.optString("id");
                            firstName = object.optString("first_name");
                            lastName = object.optString("last_name");
                            // The picture address is built from the Graph id, not read from the
                            // response.
                            pictureUrl = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
                            email = object.optString("email");
                            // The Graph id doubles as the social unique id the server matches on.
                            loginWithSocial(object.optString("id"), "facebook", email);
                        } else {
                            AppUtils.dismissProgress();
                            Toast.makeText(activity, getResources().getString(R.string.signin_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only these fields come back in the JSON object; when email is absent, optString yields
        // an empty string and that is what gets posted.
        parameters.putString("fields", "id,email,name,link,first_name,last_name");
        request.setParameters(parameters);
        // Runs in the background, so onCompleted fires later and the profile fields are not yet
        // set when this method returns.
        request.executeAsync();
    }

    /**
     * Opens the referral-code screen with the session's user id and token as arguments; used when
     * a referral is mandatory and none is stored.
     */
    private void openReferralCode(String userId, String token) {
        ReferralCodeFragment fragment = new ReferralCodeFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("id", userId);
        fragment.setArguments(args);
        activity.addFragment(fragment, false, AppConstants.FRAGMENT_REFERRAL_CODE);

    }

    @Override
    public boolean goToMain() {
        super.goToMain();
        return false;
    }

    /**
     * Posts a login carrying the social id in place of a password; the reply arrives in onResponse
     * under code 2, exactly like a manual login.
     */
    private void loginWithSocial(String aaccessToken, String aloginType, String email) {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }
        // String.valueOf turns a null id into the text null, and a trailing newline or carriage
        // return is stripped, so an id of 12345 followed by a line break is sent as 12345.
        String modifiedSocialId = String.valueOf(aaccessToken).replace("\n", "").replace("\r", "");

        // The progress is not cancelable and is dismissed in onResponse or onErrorResponse.
        AppUtils.showProgress(activity, getResources().getString(R.string.text_signing), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).login);
        requestParams.put("social_unique_id", modifiedSocialId);
        requestParams.put("device_type", "android");
        requestParams.put("email", email);
        // The device token is sent with every login so the server can link this device to the
        // account.
        requestParams.put("device_token", preferences.getDeviceToken());
        requestParams.put("login_by", aloginType);

        // Request code 2 routes the reply to the login branch of onResponse; this fragment is both
        // the success and the error listener.
        requestQueue.add(new ApiRequest(Method.POST,
                requestParams, 2, this, this));
    }

    /**
     * Informational dialog shown alongside openSignUp for an unrecognized social account; its OK
     * button only closes it.
     */
    private void showSocialLoginError() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.error_social_login)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    }

    /**
     * Passes the social profile to the sign-up form, which pre-fills names and email and hides its
     * password field whenever arguments are present.
     */
    private void openSignUp() {
        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putString("type", loginType);
        args.putString("social_unique_id", socialUniqueId);
        args.putString("first_name", firstName);
        args.putString("last_name", lastName);
        args.putString("picture", pictureUrl);
        args.putString("email", email);

        fragment.setArguments(args);
        activity.addFragment(fragment, true, false, AppConstants.TAG_REGISTER_FRAGMENT);
    }

    /**
     * Opens the sign-up form with no arguments, so it stays in manual mode with a password field.
     */
    private void openRegistration() {
        SignUpFragment fragment = new SignUpFragment();
        activity.addFragment(fragment, true, false, AppConstants.TAG_REGISTER_FRAGMENT);
    }

    // Google API client connection suspended
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Launches the Play services resolution for the stored failure with request code 0, which
     * onActivityResult uses to resume; if the intent can't be sent, the flag is cleared and the
     * client tries to connect again.
     */
    private void resolveConnectionError() {
        if (connectionResult.hasResolution()) {
            try {
                // Set before launching, so failures reported while the resolution screen is up are
                // ignored.
                isResolving = true;
                if (connectionResult.getResolution() != null) {
                    activity.startIntentSenderForFragment(
                            connectionResult.getResolution().getIntentSender(),
                            0,
                            null,
                            0,
                            0,
                            0,
                            AppConstants.TAG_LOGIN_FRAGMENT
                    );
                }
            } catch (IntentSender.SendIntentException e) {
                isResolving = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the one resolveConnectionError passes, is handled here; any other
        // code falls through untouched.
        switch (requestCode) {
            // result of the Google sign-in resolution
            case 0:
                // A cancelled or failed resolution ends the attempt: with signInRequested false,
                // the next failure is stored but not resolved again.
                if (resultCode != Activity.RESULT_OK) {
                    signInRequested = false;
                    AppUtils.dismissProgress();
                }
                isResolving = false;
                // Reconnects after any resolution result; onConnected then finishes the sign-in,
                // or onConnectionFailed records the next failure.
                if (!googleApiClient.isConnecting())
                    googleApiClient.connect();

                break;
            default:
                break;
        }

    }

    /**
     * Posts the typed email and password with login_by set to manual; onClick calls it only after
     * isValid passes.
     */
    private void loginManually() {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }
        AppUtils.showProgress(activity, getResources().getString(R.string.text_signing), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).login);
        requestParams.put("email", emailInput.getText().toString());
        requestParams.put("password", passwordInput.getText().toString());
        requestParams.put("device_type", "android");
        requestParams.put("device_token", preferences.getDeviceToken());
        requestParams.put("login_by", "manual");

        requestQueue.add(new ApiRequest(Method.POST, requestParams, 2, this, this));

    }

    /**
     * Builds a new untitled dialog each time from the forgot-password layout, with this fragment
     * as the OK listener, and opens the keyboard on the email field.
     */
    private void showForgotPasswordDialog() {

        if (getActivity() != null) {

            forgotPasswordDialog = new Dialog(getActivity());
            forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (forgotPasswordDialog.getWindow() != null)
                forgotPasswordDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

            forgotPasswordDialog.setContentView(R.layout.forget_pass_fragment);
            forgotPasswordDialog.setCancelable(true);

            forgotEmailInput = (MyFontEdittextView) forgotPasswordDialog.findViewById(R.id.etForgetEmail);

            // The OK tap lands in onClick under okbtn, which validates before sending.
            forgotPasswordDialog.findViewById(R.id.okbtn).setOnClickListener(this);
            forgotEmailInput.requestFocus();
            activity.showKeyboard(forgotEmailInput);
            forgotPasswordDialog.show();
        }
    }

    /**
     * Posts the typed email to the reset endpoint under request code 18; onClick has already
     * checked that it is non-empty and well-formed and that the network is up.
     */
    private void requestPasswordReset() {
        AppUtils.showProgress(activity, getString(R.string.text_forget_password_loading_msg), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).forgotPassword);
        requestParams.put("type", "2");
        requestParams.put("email", forgotEmailInput.getText().toString());

        requestQueue.add(new ApiRequest(Method.POST,
                requestParams, 18, this, this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every button on the screen and the dialog's OK button arrive here, dispatched by view
        // id.
        if(id == R.id.btnSignIn){
            if (isValid())
                loginManually();
        } else if (id == R.id.btnNotRegistered) {
            openRegistration();
        } else if (id == R.id.btnLoginFb) {

            // Logging out any current Facebook session first makes each tap start a fresh login;
            // its result reaches the callback registered in onCreateView.
            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();

            //Specify the permissions for facebook login request
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

        } else if (id == R.id.btnGplus) {

            // The flag is set even when a connection is already under way, so a failure from that
            // attempt still gets resolved.
            signInRequested = true;
            if (!googleApiClient.isConnecting()) {
                AppUtils.showProgress(activity, getString(R.string.text_getting_info), true, null);
                googleApiClient.connect();
            }

        } else if (id == R.id.btnForgetPassword) {
            showForgotPasswordDialog();
        } else if (id == R.id.okbtn) {
            // Checks run in order: empty email, malformed email, then connectivity; the reset is
            // sent only when all three pass.
            if (forgotEmailInput.getText().length() == 0)
                AppUtils.showToast(getResources().getString(R.string.text_enter_email), activity);
            else if (!AppUtils.isValidEmail(forgotEmailInput.getText().toString()))
                AppUtils.showToast(getResources().getString(R.string.text_enter_valid_email), activity);
            else if (AppUtils.isNetworkConnected(activity)) {
                requestPasswordReset();
            } else {
                AppUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), activity);
            }
        }
    }

    // Google API client connection failed
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution is open, new failures are dropped; otherwise the latest one is kept
        // and resolved only if the user asked to sign in.
        if (!isResolving) {

            connectionResult = result;

            if (signInRequested) {
                resolveConnectionError();
            }
        }
    }

    // Google API client connected
    @Override
    public void onConnected(Bundle bundle) {
        // Clears the progress and the request flag and disables the Google button until the login
        // reply arrives.
        AppUtils.dismissProgress();
        signInRequested = false;
        googlePlusButton.setEnabled(false);

        Person loggedPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);

        // A null person shows the failure toast instead of logging in.
        if (loggedPerson != null) {

            loginType = "google";
            // Stored before any permission prompt because onRequestPermissionsResult reads
            // socialUniqueId to finish the login.
            socialUniqueId = loggedPerson.getId();
            firstName = loggedPerson.getName().getGivenName();
            lastName = loggedPerson.getName().getFamilyName();
            pictureUrl = loggedPerson.getImage().getUrl();

            // From API 23 reading the account name needs GET_ACCOUNTS at runtime: if it is granted
            // the login goes ahead, otherwise it waits for the permission result; older versions
            // read the name directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (getContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    email = Plus.AccountApi.getAccountName(googleApiClient);
                    loginWithSocial(loggedPerson.getId(), "google", email);
                }
                else
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, accountsPermissionRequest);
            } else {
                email = Plus.AccountApi.getAccountName(googleApiClient);
                loginWithSocial(loggedPerson.getId(), "google", email);
            }
        } else {
            Toast.makeText(activity, getResources().getString(R.string.signin_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the Google client with the Plus API, the login scope and this fragment as both
        // callbacks, without connecting; the Volley queue is created here, and the social fields
        // start empty.
        if (activity != null) {
            if (activity.actionBar != null)
                activity.actionBar.hide();

            Scope mScope = new Scope("https://www.googleapis.com/auth/plus.login");
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(Plus.API, Plus.PlusOptions.builder().build())
                    .addScope(mScope)
                    .build();

            requestQueue = Volley.newRequestQueue(activity);

            loginType = "";
            pictureUrl = "";
            firstName = "";
            lastName = "";
            email = "";
            socialUniqueId = "";
        }

    }

    /**
     * Maps layout components to variable
     *
     * @param inflater           LayoutInflater
     * @param container          container for fragment
     * @param savedInstanceState Bundle instance Bundle data from saved instance
     * @return fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the login layout, wires the buttons to onClick, applies the server-driven
        // toggles for registration and social login, asks for runtime permissions and registers
        // the Facebook callback.
        View view = inflater.inflate(R.layout.login, container, false);

        //mapping email and password field to variable
        emailInput = (MyFontEdittextView) view.findViewById(R.id.etEmail);
        passwordInput = (MyFontEdittextView) view.findViewById(R.id.etPassword);
        MyFontButton loginButton = (MyFontButton) view.findViewById(R.id.btnSignIn);
        googlePlusButton = (ImageButton) view.findViewById(R.id.btnGplus);
        facebookButton = (ImageButton) view.findViewById(R.id.btnLoginFb);

        //ids for forgot password and register button
        MyTitleFontTextView forgotPasswordButton = (MyTitleFontTextView) view.findViewById(R.id.btnForgetPassword);
        MyTitleFontTextView registerButton = (MyTitleFontTextView) view.findViewById(R.id.btnNotRegistered);

        //listener for forgot password and register button click
        LinearLayout socialLogins = (LinearLayout) view.findViewById(R.id.llLoginSocial);
        forgotPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        loginButton.setOnClickListener(this);

        // The session store created here is also used by the login requests and by onResponse, so
        // it must exist before any button is tapped.
        preferences = new UserSession(activity);

        // A stored value of 0 hides the register link; any other value leaves it shown.
        if(preferences.getRegisterEnabled() == 0) {
            registerButton.setVisibility(View.GONE);
        }

        // INVISIBLE hides the social row but keeps its space in the layout.
        if(preferences.getSocialLoginEnabled() == 0) {
            socialLogins.setVisibility(View.INVISIBLE);
        }else {
            socialLogins.setVisibility(View.VISIBLE);
        }

        //check if app has the permissions it needs
        requestLoginPermissions();


        // Results reach this callback through the activity's callbackManager: cancel and error
        // show toasts, and success shows progress and fetches the profile.
        LoginManager.getInstance().registerCallback(activity.callbackManager, new FacebookCallback<LoginResult>() {
            // login cancelled
            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), getString(R.string.toast_facebook_login_failed), Toast.LENGTH_LONG).show();
            }

            // login failed
            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

            // login succeeded
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This progress stays up until the login reply, or a Graph error, dismisses it.
                AppUtils.showProgress(activity, getString(R.string.text_getting_info_facebook), true, null);
                handleFacebookLogin(loginResult);
                loginResult.getAccessToken();
            }
        });

        return view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both login and reset failures end here: the error is shown and the progress hidden.
        AppUtils.showVolleyError(error, getActivity());
        AppUtils.dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the accounts request is handled here: a grant finishes the Google login with the id
        // stored in onConnected.
        if (requestCode == accountsPermissionRequest) {
            // The single permission requested sits at index 0.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                email = Plus.AccountApi.getAccountName(googleApiClient);
                loginWithSocial(socialUniqueId, "google", email);
            } else {
                // Denied: this sign-in ends, and a new tap connects again.
                googleApiClient.disconnect();
                googlePlusButton.setEnabled(true);
                Toast.makeText(activity, getResources().getString(R.string.signin_failed), Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onResponse(String data, int requestCode) {

        // The progress is hidden and the superclass sees the reply before the request code picks a
        // branch.
        ApiClient mApiClient = new ApiClient(activity);
        AppUtils.dismissProgress();
        super.onResponse(data, requestCode);

        switch (requestCode) {
            // login response
            case 2:
                // On success the user data is parsed, then the referral rule decides between the
                // main screen and the referral screen.
                if (mApiClient.isSuccess(data)) {

                    mApiClient.parseUserData(data);
                    // The typed email is saved only when the field has text, so a social login
                    // with an empty field leaves the stored email untouched here.
                    if (emailInput.length() > 0)
                        preferences.setEmail(emailInput.getText().toString());

                    // Goes on when referral is not mandatory (0), or when it is mandatory (1) and
                    // a stored code exists that is neither empty nor the text null; mandatory 1
                    // with the code null, or any mandatory value other than 0 or 1, opens the
                    // referral dialog.
                    if (preferences.getReferralMandatory() == 0 || (
                            preferences.getReferralMandatory() == 1 &&
                                !TextUtils.isEmpty(preferences.getReferralCode()) && !preferences.getReferralCode().equals("null"))) {

                        // isAdded skips the navigation if the fragment has left its activity while
                        // the request was in flight.
                        if (isAdded()) {
                            Intent mainIntent = new Intent(activity, MainDrawerActivity.class);
                            startActivity(mainIntent);
                            activity.finish();
                        }

                    } else {
                        new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.indication_required))
                                .setMessage(getResources().getString(R.string.error_449)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User id and token are read from the session when OK is tapped.
                                openReferralCode(preferences.getUserId(), preferences.getSessionToken());
                            }
                        }).show();
                    }
                } else {
                    AlertDialog.Builder builder;
                    DialogInterface.OnClickListener dialogListener;
                    // Codes 450 and 453 get their own titled dialogs; every other code falls
                    // through to the message check.
                    switch (mApiClient.getErrorCode(data)) {
                        case 450:
                            builder = new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.inactive_account)).setMessage(getResources().getString(R.string.error_450));
                            dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            };
                            builder.setPositiveButton(android.R.string.ok, dialogListener).show();
                            break;

                        case 453:
                            builder = new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.analysis_account)).setMessage(getResources().getString(R.string.error_453));
                            dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            };
                            builder.setPositiveButton(android.R.string.ok, dialogListener).show();
                            break;

                        default:
                            ApiClient client = new ApiClient(getActivity());

                            // unknown social account: continue with sign up
                            if(client.getErrorMessage(data).contains("O social unique id selecionado"))
                            {
                                // The informational dialog and the sign-up screen open together,
                                // with the social fields gathered earlier.
                                showSocialLoginError();
                                openSignUp();
                            } else
                                AppUtils.showErrorDialog(client.getErrorMessage(data), activity);
                            break;
                    }
                    // Runs after every failed login, so both social buttons become usable again.
                    facebookButton.setEnabled(true);
                    googlePlusButton.setEnabled(true);
                }
                break;
            // forgot password response
            case 18:
                // On success a toast confirms and the dialog closes if it is still showing; on
                // failure the dialog stays open for another address.
                if (mApiClient.isSuccess(data)) {
                    AppUtils.showToast(getResources().getString(R.string.toast_forget_password_success), activity);
                    if ((forgotPasswordDialog != null) && forgotPasswordDialog.isShowing())
                        forgotPasswordDialog.dismiss();
                } else
                    AppUtils.showToast(getResources().getString(R.string.text_enter_registered_email), activity);

                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: hides the action bar and records this fragment as the current one.
        activity.actionBar.hide();
        activity.currentFragment = AppConstants.TAG_LOGIN_FRAGMENT;
        activity.actionBar.setTitle(getString(R.string.text_signin_small));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting on stop means the next Google tap connects anew; isConnected skips a
        // client that is not connected.
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    @Override
    public void onTrimMemory(int level) {
        // UI_HIDDEN clears and drops the request map, which the next request rebuilds; every other
        // level, named or not, asks for a garbage collection.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                if (requestParams != null)
                    requestParams.clear();
                requestParams = null;
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            default:
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

    @Override
    protected boolean isValid() {
        String errorMessage = null;

        // Email problems are checked first, but an empty password overwrites that message, so with
        // both fields empty the password message is the one shown.
        if (TextUtils.isEmpty(emailInput.getText().toString()))
            errorMessage = getResources().getString(R.string.text_enter_email);
        else if (!TextUtils.isEmpty(emailInput.getText().toString()) && !AppUtils.isValidEmail(emailInput.getText().toString()))
            errorMessage = getResources().getString(R.string.text_enter_valid_email);
        if (TextUtils.isEmpty(passwordInput.getText().toString()))
            errorMessage = getResources().getString(R.string.text_enter_password);

        if (errorMessage == null)
            return true;
        else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Asks for all five permissions at once when any one of them is missing; the request goes
     * through the activity with code 79, so its result goes to the activity, not to this
     * fragment's handler.
     */
    public void requestLoginPermissions() {
        if (getContext() != null) {
            if (
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                            ||

                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED

                    ) {

                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA},
                        79
                );
            }
        }
    }

}
