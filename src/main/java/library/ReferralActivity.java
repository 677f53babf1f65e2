/*
 * Shows the signed-in user's referral code, earnings and bonus, and lets the user share the code
 * through the system share sheet. onCreate opens a progress dialog and sends request 23 over
 * Volley. onResponse parses the reply through ApiClient, fills the three text views and dismisses
 * the dialog. The two share buttons build a Play Store link, one for this package and one with
 * ".provider" appended, and do nothing until referralInfo has been parsed.
 */
package library;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.models.ReferralInfo;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * Function: Called when user views his referral code and tries to share it with friends.
 */
public class ReferralActivity extends BaseActivity implements ComponentCallbacks2, View.OnClickListener, ResponseCallback {

    public UserSession prefs;
    public ApiClient apiClient;
    private TextView referralCodeView, referralEarnView, referralBonusView;
    private Button shareClientButton, shareProviderButton;
    /**
     * Null until a successful reply is parsed; both share buttons check it, so taps before then do
     * nothing.
     */
    private ReferralInfo referralInfo;
    private HashMap<String, String> requestParams;
    private Activity activity;

    /**
     * Method called to request referral code to associate with logged in user.
     */
    private void requestReferralCode() {

        // Skipped while finishing. A new Volley queue is created on each call.
        if (!activity.isFinishing()) {
            RequestQueue queue = Volley.newRequestQueue(this);

            SharedPreferences pref = getSharedPreferences(
                    "userData",
                    Context.MODE_PRIVATE);
            // The user id and session token are read straight from the "userData" preferences; a
            // missing value is formatted as the text "null".
            String userId = pref.getString(
                    "user_id",
                    null);
            String sessionToken = pref.getString(
                    "session_token",
                    null);


            requestParams = new HashMap<String, String>();

            // Produces the referral base followed by "id=<user id>&token=<token>". For example, id
            // 42 and token abc give the base plus "id=42&token=abc".
            requestParams.put(
                    "url",
                    String.format("%s%s=%s&%s=%s", new UrlConfig(this).referral, "id", userId, "token", sessionToken));

            // GET request for the referral code
            ApiRequest apiRequest = new ApiRequest(
                    0,
                    requestParams,
                    23,
                    this,
                    this);

            queue.add(apiRequest);

        }


    }

    @Override
    public void onResponse(String jsonObject, int requestId) {
        // Runs before any check, so the dialog closes even when the id differs, the reply is not a
        // success or the activity is finishing.
        AppUtils.dismissProgress();

        // referral code request
        if (requestId == 23 && !activity.isFinishing()) {

            if (apiClient.isSuccess(jsonObject)) {

                referralInfo = apiClient.parseReferralInfo(jsonObject);

                if (referralInfo != null) {

                    // Views are looked up again when null because onTrimMemory may have dropped
                    // them.
                    if (referralCodeView == null)
                        referralCodeView = (TextView) findViewById(R.id.tvReferralCode);
                    referralCodeView.setText(referralInfo.getReferralCode());

                    if (referralEarnView == null)
                        referralEarnView = (TextView) findViewById(R.id.tvReferralEarn);

                    // Negative earnings are shown as 0: "-2.5" gives payment_unit followed by "0",
                    // while "12.5" gives payment_unit followed by "12.5". A non-numeric earnings
                    // string makes parseFloat throw.
                    referralEarnView.setText(String.format("%s%s", getString(R.string.payment_unit), (Float.parseFloat(referralInfo.getEarnings()) >= 0 ? referralInfo.getEarnings() : 0)));

                    if (referralBonusView == null)
                        referralBonusView = (TextView) findViewById(R.id.tv_refferal_bonus);

                    referralBonusView.setText(referralInfo.getBonus());
                }

            }

            AppUtils.dismissProgress();

        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Only the action-menu button is handled. It hides the soft keyboard if the keyboard is
     * accepting text, then goes back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnActionMenu:

                if (!activity.isFinishing()) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isAcceptingText()) { // verify if the soft keyboard is open
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    onBackPressed();

                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ref_code_layout);

        setActionBarTitle(getString(R.string.text_referral));
        setActionBarIcon(R.drawable.back);

        setupToolbar();

        AppUtils.showProgress(this, getString(R.string.text_getting_ref_code), false, null);

        prefs = new UserSession(this);
        apiClient = new ApiClient(this);
        // activity must be set before requestReferralCode, which calls activity.isFinishing().
        activity = this;

        requestReferralCode();

        // These lookups come after the request is sent; onResponse looks up any view that is still
        // null.
        referralCodeView = (TextView) findViewById(R.id.tvReferralCode);
        referralEarnView = (TextView) findViewById(R.id.tvReferralEarn);
        referralBonusView = (TextView) findViewById(R.id.tv_refferal_bonus);
        shareClientButton = (Button) findViewById(R.id.btnShareClient);
        shareProviderButton = (Button) findViewById(R.id.btnShareProvider);


        // Shares a plain-text message with this package's Play Store link followed by the referral
        // code; the chooser lists any app that accepts plain text.
        shareClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!activity.isFinishing() && referralInfo != null) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.app_name));


                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            String.format("%s %s https://play.google.com/store/apps/details?id=%s%s %s",
                                    getString(R.string.text_take_look),
                                    getString(R.string.app_name),
                                    getPackageName(),
                                    getString(R.string.text_take_look_code),
                                    referralInfo.getReferralCode()));

                    startActivity(Intent.createChooser(
                            sendIntent,
                            getString(R.string.text_share_discount_code)));

                }
            }
        });


        shareProviderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!activity.isFinishing() && referralInfo != null) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.app_name));
                    // Same message as the client button, except the link names the package with
                    // ".provider" appended, so pkg becomes pkg.provider.
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            String.format("%s %s https://play.google.com/store/apps/details?id=%s.provider%s %s",
                                    getString(R.string.text_take_look),
                                    getString(R.string.app_name),
                                    getPackageName(),
                                    getString(R.string.text_take_look_code),
                                    referralInfo.getReferralCode()));

                    startActivity(Intent.createChooser(
                            sendIntent,
                            getString(R.string.text_share_discount_code)));
                }
            }
        });

    }

    /**
     * Method called on erroneous server response.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        // Shows the Volley error and closes the progress dialog opened in onCreate, so a failed
        // request does not leave it on screen.
        AppUtils.showVolleyError(error, this);
        AppUtils.dismissProgress();

    }


    @Override
    public void onTrimMemory(int i) {

        // When the UI is hidden, the text view and button references and the request parameters
        // are dropped. The buttons keep their listeners because only the fields are cleared. Other
        // trim levels request garbage collection.
        switch (i) {
            case TRIM_MEMORY_UI_HIDDEN:

                if (referralCodeView != null)
                    referralCodeView = null;
                if (referralEarnView != null)
                    referralEarnView = null;
                if (referralBonusView != null)
                    referralBonusView = null;
                if (shareClientButton != null)
                    shareClientButton = null;
                if (shareProviderButton != null)
                    shareProviderButton = null;
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }
                break;
            default:
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }
}
