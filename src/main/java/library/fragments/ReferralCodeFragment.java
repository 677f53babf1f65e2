/*
 * Collects a referral code during registration, posts it (or a skip) to the server, and on success
 * opens the payment screen before moving on to the main screen. onCreate reads the token and user
 * id from the arguments, builds a Volley queue and sends a payment-settings GET. onClick picks
 * submit or skip and sets the skipped flag, then submitReferralCode posts. Both requests report
 * back to onResponse, which branches on the request code each was sent with. The payment screen is
 * started for a result, and onActivityResult matches that same code to call goToMain.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.ViewPaymentActivity;
import library.component.MyFontEdittextView;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class ReferralCodeFragment extends RegisterFragment implements
        ComponentCallbacks2, ResponseCallback {
    /**
     * Created in onCreate, which runs before onCreateView reads the mandatory flag from it;
     * onResponse writes the referral-applied flag back to it.
     */
    UserSession preferences;

    private RequestQueue requestQueue;

    /**
     * Holds only the latest request's parameters: each send builds a new map, and onTrimMemory may
     * set it to null.
     */
    private HashMap<String, String> requestParams;

    private LinearLayout errorLayout;

    private MyFontEdittextView referralCodeInput;

    private String token;

    private String userId;

    /**
     * 1 after Skip and 0 after Submit. submitReferralCode reads it for is_skip, so it must be set
     * before that call. onResponse also checks it to leave out the success toast.
     */
    private int skipped = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // back from the payment screen: go on to the main screen
        if (requestCode == 666)
            goToMain();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // referralCodeInput is assigned in onCreateView, which runs before onActivityCreated, so
        // it is set by this point.
        referralCodeInput.requestFocus();
        activity.showKeyboard(referralCodeInput);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnRefSubmit) {
            // An empty field only shows a toast and sends nothing. Without a network connection,
            // another toast is shown instead of a request.
            if (referralCodeInput.getText().length() == 0)
                AppUtils.showToast(getResources().getString(R.string.text_blank_ref_code), activity);
            else if (AppUtils.isNetworkConnected(activity)) {
                skipped = 0;
                submitReferralCode();
            } else {
                AppUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), activity);
            }
        } else if (id == R.id.btnSkip) {
            // Skip has no empty-field or network check; it sends whatever text is in the field,
            // with is_skip set to 1.
            skipped = 1;
            submitReferralCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, token and userId stay null and go into the request map as null.
        if (getArguments() != null) {
            token = getArguments().getString("token");
            userId = getArguments().getString("id");
        }

        preferences = new UserSession(activity);
        requestQueue = Volley.newRequestQueue(activity);

        // Shows a progress dialog before the view exists; onResponse or onErrorResponse dismisses
        // it when the reply arrives.
        fetchSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setActionBarTitle(getString(R.string.text_referral_code));
        activity.actionMenuButton.setVisibility(View.INVISIBLE);
        View view = inflater.inflate(R.layout.ref_code_fragment, container,
                false);
        referralCodeInput = (MyFontEdittextView) view.findViewById(R.id.etRefCode);
        referralCodeInput.setHint(getString(R.string.text_enter_ref_code));
        errorLayout = (LinearLayout) view.findViewById(R.id.llErrorMsg);
        view.findViewById(R.id.btnRefSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnSkip).setOnClickListener(this);

        // skipping is not allowed when a referral code is mandatory
        if(preferences.getReferralMandatory() == 1) {
            view.findViewById(R.id.btnSkip).setEnabled(false);
            view.findViewById(R.id.btnSkip).setAlpha(0.5f);
        }

        return view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showVolleyError(error, getActivity());
        AppUtils.dismissProgress();
    }

    @Override
    public void onResponse(String data, int requestCode) {

        ApiClient mApiClient = new ApiClient(activity);
        AppUtils.dismissProgress();

        // These codes are the ones passed to ApiRequest in submitReferralCode and fetchSettings.
        switch (requestCode) {
            // referral code submitted
            case 24: {
                if (mApiClient.isSuccess(data)) {
                    // Set on any successful reply, including a skip, because it comes before the
                    // skipped check.
                    preferences.setReferralApplied(1);
                    if (skipped != 1) {
                        Toast.makeText(activity, getString(R.string.text_referral_valid), Toast.LENGTH_LONG).show();
                    }
                    openPayment();
                } else {
                    // Nothing in this class hides the error layout again after it is shown.
                    errorLayout.setVisibility(View.VISIBLE);
                    referralCodeInput.requestFocus();
                }
                break;
            }
            // payment settings loaded
            case 69: {
                mApiClient.isSuccess(data);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        activity.currentFragment = AppConstants.FRAGMENT_REFERRAL_CODE;
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                // The next submit or fetch builds a fresh map, so dropping it here only frees
                // memory until then.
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

    private void submitReferralCode() {
        AppUtils.showProgress(activity,
                getString(R.string.progress_loading), false,
                null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).applyReferral);
        requestParams.put("referral_code", referralCodeInput.getText().toString());
        requestParams.put("id", userId);
        requestParams.put("token", token);
        // String form of skipped, so "0" or "1".
        requestParams.put("is_skip", String.valueOf(skipped));

        // This fragment is both the success and the error callback. Code 24 sends the reply to the
        // first case in onResponse.
        requestQueue.add(new ApiRequest(Method.POST,
                requestParams, 24, this, this));
    }

    @Override
    protected boolean isValid() {
        return false;
    }

    private void fetchSettings() {
        AppUtils.showProgress(activity,
                getString(R.string.progress_loading), false,
                null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).paymentSettings);

        requestQueue.add(new ApiRequest(Method.GET,
                requestParams, 69, this, this));
    }

    private void openPayment(){
        Intent paymentIntent = new Intent(activity, ViewPaymentActivity.class);
        // onActivityResult checks for this same 666 and calls goToMain whatever the result code
        // is.
        startActivityForResult(paymentIntent, 666);
    }
}
