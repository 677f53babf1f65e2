/*
 * Shows the ride-request options screen for one vehicle type: a category spinner, an optional
 * destination picked in another activity, the payment method, a promo-code dialog and a price
 * estimate. Picking a category or a destination calls updateEstimate, which either asks for a
 * route (id 29) and then chains into a price request (id 73), or goes straight to the price
 * request when a route is already cached. The send button pops this fragment, then posts an
 * immediate request (id 8) or a scheduled one (id 41). For an immediate request, a 15-second timer
 * starts a 5-second status poll (id 9). Every call goes onto one Volley queue with this fragment
 * as listener, and onResponse branches on the integer id. Static fields and MapFragment flags
 * carry state between instances, and a local broadcast receiver handles pushed provider status.
 */
package library.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import library.MainDrawerActivity;
import library.PlacesActivity;
import library.listeners.CancelListener;
import library.component.MyFontButton;
import library.component.MyFontEdittextView;
import library.component.MyTitleFontTextView;
import library.models.FareEstimate;
import library.models.Provider;
import library.models.RateInfo;
import library.models.ServiceCategory;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

import org.json.JSONObject;

/**
 * Needs the members it inherits, such as activity, manualLogin, socialLogin and the base
 * onResponse. ComponentCallbacks2 supplies onTrimMemory, the two listener interfaces serve the
 * buttons and the category spinner, and CancelListener lets the provider-detail dialog call back
 * into cancelRequest.
 */
public class RideRequestFragment extends LoginFragment
        implements ComponentCallbacks2, View.OnClickListener, AdapterView.OnItemSelectedListener,
        CancelListener {
    /**
     * Static, so it is shared by every instance and outlives this one. Null means no category is
     * chosen: updateEstimate then shows a hint instead of a price, and the send button stops at
     * validateCategorySelected.
     */
    private static ServiceCategory selectedCategory = null;
    Dialog promoDialog;
    ImageView cardImage;
    private TextView paymentLabel;
    private TextView typeLabel;
    private EditText promoCodeInput;
    private MyFontEdittextView vehicleBrandInput;
    private MyFontEdittextView vehiclePlateInput;
    private MyFontEdittextView vehicleObservationsInput;
    private MyTitleFontTextView typeTitle;
    private MyFontButton sendRequestButton;
    private View rootView;
    private MyTitleFontTextView estimatedPriceText;
    private MyTitleFontTextView estimatedPriceInfo;
    private Button destinationButton;
    private TextView destinationLabel;
    private Button promoButton;
    private Spinner vehicleSpinner;
    private UserSession userSession;
    private LinearLayout vehicleModelLayout;
    private LinearLayout vehiclePlateLayout;
    private LinearLayout observationLayout;
    /**
     * Read from the "vType" argument. onCreateView dereferences it without a check, and both send
     * paths and requestEstimate read its type id, so the fragment needs that argument to work.
     */
    private RateInfo vehicleType;
    /**
     * A latitude or longitude of exactly 0 in either point is treated as unset by updateEstimate.
     */
    private LatLng pickupLatLng;
    private LatLng destinationLatLng;
    /**
     * Comes from the "closerProviderLatLng" argument and becomes the pickup point when the
     * session's pickup mode is 1.
     */
    private LatLng closestProviderLatLng;
    private com.google.android.gms.maps.GoogleMap mapHelper;
    /**
     * Filled by the id 29 handler. While it is set, a forced update such as a category change
     * reuses the cached distance and duration instead of asking for the route again.
     */
    private FareEstimate routeInfo;
    /**
     * Fires LocationUpdateTask. startPolling replaces it and stopPolling clears it; it is separate
     * from the two timers that cancelTimers stops.
     */
    private Timer pollTimer;
    private ProviderStatusReceiver providerStatusReceiver;
    /**
     * Taken from the "isScheduling" argument: 0 sends an immediate request, and any other value
     * sends a scheduled one.
     */
    private int scheduleMode;
    /**
     * The last ride status taken from an id 9 response. The timeout task and StatusPollTask read
     * it on Timer threads; the timeout task changes 0 to 1 once 15 seconds have passed.
     */
    private int requestStatus;
    private boolean isBusy;
    /**
     * timeoutTimer runs one task once, 15 seconds after an immediate send. statusTimer is created
     * inside that task and repeats every 5 seconds; cancelTimers stops both.
     */
    private Timer timeoutTimer;
    private Timer statusTimer;
    /**
     * Created in onCreate. Every request in this class is added here with this fragment as both
     * response and error listener.
     */
    private RequestQueue rideQueue;
    /**
     * Rebuilt from scratch by requestEstimate, applyPromoCode, both send methods and
     * cancelRequest. onTrimMemory may clear it and set it to null when the UI is hidden.
     */
    private HashMap<String, String> requestParams;
    /**
     * onItemSelected matches spinner names against this list, and onCreateView preselects its
     * first entry when the list is not empty.
     */
    private static List<ServiceCategory> categories = new ArrayList<ServiceCategory>();
    private final int pollIntervalMs = 5000;

    /**
     * Refreshed from the session by updatePaymentView. Mode 0 is card payment and needs at least
     * one saved card before sending; modes 2, 3 and any other value show the cash icon with
     * different labels.
     */
    private int paymentMode;
    /**
     * Together with promoCodeStatus, this reaches 1 only after the server accepts a code (id 70).
     * The send button uses the code only when both are 1, then resets them to 0 and -1.
     */
    private int promoCodeState;
    /**
     * Static copies of the three vehicle inputs, taken when the send button is pressed and added
     * to both the immediate and the scheduled request bodies.
     */
    private static String vehicleBrand = "";
    private static String vehiclePlate = "";
    private static String vehicleObservations = "";
    private ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Sent as "promo_code" with both kinds of request. savePromoCode or the Enter key in the promo
     * dialog set it; it starts empty.
     */
    private String promoCode = "";
    private int promoCodeStatus = -1;
    /**
     * The last code the server accepted. showPromoDialog puts it back into the field, and it is
     * cleared after a successful send or an empty submit.
     */
    private String appliedPromoCode;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so it
     * must stay.
     */
    public RideRequestFragment() {
    }

    /**
     * Also used by the 425 branch of the create-request handler to rebuild this screen with the
     * same arguments.
     */
    public static RideRequestFragment newInstance() {
        return new RideRequestFragment();
    }

    public static List<ServiceCategory> getCategories() {
        return categories;
    }


    public static void setCategories(List<ServiceCategory> categories) {
        RideRequestFragment.categories = categories;
    }

    /**
     * Posts the trip distance in kilometres and the duration in minutes, with the vehicle type,
     * the category and the session credentials; the reply arrives as id 73. It reads
     * selectedCategory and vehicleType without checks, so callers reach it only after
     * updateEstimate has confirmed a category.
     */
    private void requestEstimate(double distance, int time) {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), getActivity());
            return;
        }
        requestParams = new HashMap<String, String>();
        UrlConfig url = new UrlConfig(getContext());
        // As in every builder here, the endpoint travels in the map under the "url" key next to
        // the form fields.
        requestParams.put("url", url.requestEstimatePrice);
        requestParams.put("distance", String.valueOf(distance));
        requestParams.put("time", String.valueOf(time));
        requestParams.put("type", String.valueOf(vehicleType.getTypeId()));
        requestParams.put("category", String.valueOf(selectedCategory.getId()));
        requestParams.put("id", String.valueOf(userSession.getUserId()));
        requestParams.put("token", String.valueOf(userSession.getSessionToken()));
        rideQueue.add(new ApiRequest(Method.POST, requestParams, 73, this, this));
    }

    /**
     * Asks for the provider list near a point (reply id 26). It runs on the pollTimer thread
     * through LocationUpdateTask, so it returns quietly when offline, and any exception is only
     * printed so the timer keeps running.
     */
    private void requestPriceAt(LatLng location) {
        try {
            if (!AppUtils.isNetworkConnected(activity)) {
                return;
            }

            if (location == null) {
                Toast.makeText(activity, getString(R.string.text_location_not_found), Toast.LENGTH_SHORT).show();
                return;
            }
            // A map of its own: this runs on the timer thread while the UI thread builds others.
            HashMap<String, String> requestParams = new HashMap<String, String>();
            UrlConfig url = new UrlConfig(activity);
            requestParams.put("url", url.providerList);
            requestParams.put("id", String.valueOf(activity.session.getUserId()));
            requestParams.put("token", String.valueOf(activity.session.getSessionToken()));

            requestParams.put("usr_lat", String.valueOf(location.latitude));
            requestParams.put("user_long", String.valueOf(location.longitude));
            rideQueue.add(new ApiRequest(Method.POST, requestParams, 26, this, this));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Sends a GET whose fields are all placed in the query string, and shows a progress dialog
     * that the id 73 handler later dismisses. The id 29 reply feeds straight into requestEstimate,
     * so one call can produce two round trips.
     */
    private void requestRouteEstimate(LatLng source, LatLng destination) {
        if (source == null || destination == null) {
            return;
        }
        AppUtils.showProgress(getActivity(), getString(R.string.progress_loading), false, null);
        HashMap<String, String> params = new HashMap<>();
        UrlConfig urlConfig = new UrlConfig(activity);

        String url = urlConfig.polylineAndEstimate;
        // No '?' or '&' is added before id=, unlike every later field, which starts with '&'.
        url += "id=" + userSession.getUserId();
        url += "&token=" + userSession.getSessionToken();
        url += "&latitude=" + source.latitude;
        url += "&longitude=" + source.longitude;
        url += "&dest_latitude=" + destination.latitude;
        url += "&dest_longitude=" + destination.longitude;

        params.put("url", url);

        rideQueue.add(new ApiRequest(Method.GET, params, 29, this,
                this));
    }

    /**
     * Prefixes the formatted number with the currency unit string, for example unit + "23,46", and
     * replaces the hint with the "estimated price" caption.
     */
    private void showEstimatedPrice(String price) {
        estimatedPriceText.setText(getString(R.string.payment_unit) + price);
        estimatedPriceText.setVisibility(View.VISIBLE);
        estimatedPriceInfo.setText(R.string.ro_estimated_price);
    }

    /**
     * Decides what the price area shows. With no category it shows a hint. With no usable pickup
     * point it shows the zero placeholder. With a destination, a forced call reuses a cached
     * route, while a non-forced call always fetches the route again because the destination may
     * have changed. Without a destination it hides the price and asks for one.
     */
    private void updateEstimate(boolean isForced) {
        if (selectedCategory == null) {
            estimatedPriceText.setVisibility(View.GONE);
            estimatedPriceInfo.setText(R.string.text_hint_estimate_choose_category);
            return;
        }

        // For example, a pickup at (0.0, -46.6) counts as missing, so the label shows the unit
        // followed by "0,00" and no request is made.
        if (pickupLatLng == null || pickupLatLng.latitude == 0 || pickupLatLng.longitude == 0) {
            estimatedPriceText.setText(getString(R.string.payment_unit) + "0,00");
            return;
        }


        if (destinationLatLng != null && destinationLatLng.latitude != 0 && destinationLatLng.longitude != 0) {
            if (isForced) {
                // Example: a cached route of 12500 m and 1530 s becomes requestEstimate(12.5, 25);
                // the minutes use integer division, so the extra 30 seconds are dropped.
                if (routeInfo != null) {
                    // distance is converted to kilometres and duration to minutes
                    requestEstimate(routeInfo.getDistance() / 1000.0, routeInfo.getDuration() / 60);
                } else {
                    destinationLabel.setText(userSession.getDestinationAddress());
                    LatLng source = pickupLatLng;
                    LatLng destination = destinationLatLng;
                    requestRouteEstimate(source, destination);
                }
            } else {

                destinationLabel.setText(userSession.getDestinationAddress());
                LatLng source = pickupLatLng;
                LatLng destination = destinationLatLng;
                requestRouteEstimate(source, destination);
            }

        } else {
            estimatedPriceText.setText(getString(R.string.payment_unit) + "0,00");
            estimatedPriceText.setVisibility(View.GONE);
            estimatedPriceInfo.setText(R.string.text_hint_estimate_choose_destination);
        }
    }

    /**
     * Builds a GET with user id, token and request id in the query string; the reply is handled as
     * id 9. Both timer tasks call it through refreshRequestStatus, so it also runs off the UI
     * thread.
     */
    private void fetchRequestStatus(String requestId) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("url", new UrlConfig(activity).request + "id=" + new UserSession(activity).getUserId() + "&token=" + new UserSession(activity).getSessionToken() + "&request_id=" + requestId);
        rideQueue.add(new ApiRequest(Method.GET, requestParams, 9, this, this));
    }

    /**
     * Returns only the first match, and null when nothing matches or the geocoder throws
     * IOException. A null result leaves destinationLatLng null, which updateEstimate treats as no
     * destination.
     */
    private LatLng geocodeAddress(String addressText) {
        Geocoder geocoder = new Geocoder(getActivity());

        List<Address> result = null;
        try {
            result = geocoder.getFromLocationName(addressText, 1);


            if (result != null && result.size() > 0) {
                return new LatLng(result.get(0).getLatitude(), result.get(0).getLongitude());
            } else {
                return null;
            }
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Sets the card icon and label from the session's payment mode. In card mode with at least one
     * card, the label shows the last four digits and the brand is matched case-insensitively; an
     * unknown brand keeps the label but leaves the icon unchanged. In card mode with no card, a
     * generic card label is shown. Any exception is printed and the views stay as they were.
     */
    private void updatePaymentView() {
        try {
            getContext().getSharedPreferences("PaymentState", Context.MODE_PRIVATE);
            paymentMode = new UserSession(activity).getPaymentMode();
            if (paymentMode == 0) {
                String cardBrand;
                int count = userSession.getCardCount();
                if (count > 0) {
                    cardBrand = userSession.getCardType();
                    paymentLabel.setText("**** **** **** " + userSession.getCardLastFour());
                    if (cardBrand.equalsIgnoreCase("VISA")) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_visa);
                    } else if (cardBrand.equalsIgnoreCase("DISCOVER")) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_discover);
                    } else if ((cardBrand.equalsIgnoreCase("MASTER CARD")) || (cardBrand.equalsIgnoreCase("MASTERCARD"))) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_mastercard);
                    } else if ((cardBrand.equalsIgnoreCase("DINERS CLUB")) || (cardBrand.equalsIgnoreCase("DINERSCLUB"))) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_diners);
                        // Diners cards keep only the digits of the stored suffix, so "12-34" is
                        // shown as "**** **** **** 1234".
                        paymentLabel.setText("**** **** **** " + userSession.getCardLastFour().replaceAll("\\D+", ""));
                    } else if (cardBrand.equalsIgnoreCase("JCB")) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_jcb);
                    } else if ((cardBrand.equalsIgnoreCase("AMERICAN EXPRESS")) || (cardBrand.equalsIgnoreCase("AMERICANEXPRESS")) || (cardBrand.equalsIgnoreCase("AMEX"))) {
                        cardImage.setImageResource(R.drawable.ub__creditcard_amex);
                        paymentLabel.setText("**** **** **** " + userSession.getCardLastFour());
                    }
                } else {
                    cardImage.setImageResource(R.drawable.card);
                    paymentLabel.setText(getResources().getString(R.string.text_default_card));
                }
            } else if (paymentMode == 2) {
                cardImage.setImageResource(R.drawable.cash);
                paymentLabel.setText(getResources().getString(R.string.text_carto_payment_trip));
            } else if (paymentMode == 3) {
                cardImage.setImageResource(R.drawable.cash);
                paymentLabel.setText(getResources().getString(R.string.text_machine_payment_trip));
            } else {
                cardImage.setImageResource(R.drawable.cash);
                paymentLabel.setText(getResources().getString(R.string.text_cash_payment_trip));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Posts the trimmed code from the dialog with the session's current location; the reply is
     * handled as id 70. promoCodeInput only exists after showPromoDialog has run, which is where
     * this is reached from.
     */
    private void applyPromoCode() {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }
        AppUtils.showProgressWithCancel(activity, getString(R.string.text_valid_promo), true, null);
        requestParams = new HashMap<String, String>();
        UrlConfig urlConfiguration = new UrlConfig(activity);
        requestParams.put("url", urlConfiguration.applyPromoValid);
        requestParams.put("token", activity.session.getSessionToken());
        requestParams.put("id", activity.session.getUserId());
        requestParams.put("promo_code", promoCodeInput.getText()
                .toString().trim());
        requestParams.put("latitude",
                String.valueOf(userSession.getLocation().latitude));
        requestParams.put("longitude",
                String.valueOf(userSession.getLocation().longitude));
        rideQueue.add(new ApiRequest(Method.POST, requestParams, 70, this, this));
    }

    /**
     * Nulls each timer after cancelling it, so calling this twice is harmless. pollTimer is not
     * touched here.
     */
    private void cancelTimers() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * Refuses to send when offline, or when card payment is chosen with no saved card. It then
     * posts the pickup point, the payment mode, the type, the category, the promo code and the
     * vehicle details; the reply is id 8. MapFragment.restoring is raised just before sending, and
     * the id 8 handler lowers it again.
     */
    private void sendRideRequest() {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }
        if (userSession.getCardCount() == 0
                && userSession.getPaymentMode() == 0) {
            AppUtils.showToast(getResources()
                    .getString(R.string.no_card), activity);
            return;
        }
        AppUtils.showProgressWithCancel(activity, getString(R.string.text_creating_request), true, null);
        requestParams = new HashMap<String, String>();
        Calendar calendar = Calendar.getInstance();
        new SimpleDateFormat("EEE, MMM d hh:mm a").format(calendar.getTime());

        UrlConfig urlConfiguration = new UrlConfig(activity);
        requestParams.put("url", urlConfiguration.createRequest);
        requestParams.put("token", new UserSession(activity).getSessionToken());
        requestParams.put("id", new UserSession(activity).getUserId());
        requestParams.put("latitude", String.valueOf(userSession.getLocation().latitude));
        requestParams.put("longitude", String.valueOf(userSession.getLocation().longitude));
        requestParams.put("payment_mode", String.valueOf(userSession.getPaymentMode()));
        requestParams.put("type", String.valueOf(vehicleType.getTypeId()));
        requestParams.put("promo_code", promoCode);
        requestParams.put("src_address", userSession.getSourceAddress());
        requestParams.put("category_id", String.valueOf(selectedCategory.getId()));
        requestParams.put("vehicle_brand", vehicleBrand);
        requestParams.put("vehicle_plate", vehiclePlate);
        requestParams.put("vehicle_observations", vehicleObservations);
        // dest_address is sent only when the stored address is not empty, and the destination
        // coordinates only when destinationLatLng is set, so a trip without a destination omits
        // all three.
        if (userSession != null && !userSession.getDestinationAddress().equals("")) {
            requestParams.put("dest_address", userSession.getDestinationAddress());
        }
        if (destinationLatLng != null) {
            requestParams.put("d_latitude", String.valueOf(destinationLatLng.latitude));
            requestParams.put("d_longitude", String.valueOf(destinationLatLng.longitude));
        }
        AppUtils.showProgress(activity, activity.getString(R.string.progress_loading), false, null);

        MapFragment.restoring = true;
        rideQueue.add(new ApiRequest(Method.POST, requestParams, 8, this, this));
    }

    /**
     * Same body as the immediate request, plus the time zone and start time stored in the session
     * and a trimmed promo code; it goes to the future-request endpoint with id 41. It has no card
     * check of its own, so the send button's check is the only one on this path.
     */
    private void sendScheduledRequest() {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), activity);
            return;
        }

        AppUtils.showProgressWithCancel(activity, getString(R.string.text_creating_request), true, null);

        requestParams = new HashMap<String, String>();
        UrlConfig urlConfiguration = new UrlConfig(activity);
        requestParams.put("url", urlConfiguration.createFutureRequest);
        requestParams.put("token", new UserSession(activity).getSessionToken());
        requestParams.put("id", new UserSession(activity).getUserId());
        requestParams.put("latitude",
                String.valueOf(userSession.getLocation().latitude));
        requestParams.put("longitude",
                String.valueOf(userSession.getLocation().longitude));
        requestParams.put("payment_mode", String.valueOf(userSession.getPaymentMode()));
        requestParams.put("type", String.valueOf(vehicleType.getTypeId()));
        requestParams.put("promo_code", promoCode.trim());
        requestParams.put("src_address", userSession.getSourceAddress());
        requestParams.put("time_zone", new UserSession(activity).getTimeZone());
        requestParams.put("start_time", new UserSession(activity).getStartTime());
        requestParams.put("category_id", String.valueOf(selectedCategory.getId()));
        requestParams.put("vehicle_brand", vehicleBrand);
        requestParams.put("vehicle_plate", vehiclePlate);
        requestParams.put("vehicle_observations", vehicleObservations);
        if (!userSession.getDestinationAddress().equals("")) {
            requestParams.put("dest_address", userSession.getDestinationAddress());
        }

        if (destinationLatLng != null) {
            requestParams.put("d_latitude", String.valueOf(destinationLatLng.latitude));
            requestParams.put("d_longitude", String.valueOf(destinationLatLng.longitude));
        }

        rideQueue.add(new ApiRequest(Method.POST, requestParams, 41, this, this));
    }

    /**
     * Copies the dialog text into promoCode and the session unless it is empty or equal to the
     * placeholder text. It is called only after the server has accepted the code.
     */
    private void savePromoCode() {
        promoCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        promoCodeInput.setTextIsSelectable(true);
        if (!promoCodeInput
                .getText()
                .toString()
                .equals(getResources().getString(
                        R.string.text_enter_promo_code))
                && !promoCodeInput.getText().toString().equals("")) {
            promoCode = promoCodeInput
                    .getText().toString();
            new UserSession(activity).setPromoCode(promoCode);
        }
    }

    /**
     * Returns false whatever the input; this is the inherited validation hook.
     */
    @Override
    protected boolean isValid() {
        return false;
    }

    /**
     * Posts the session's current request id to the cancel endpoint; the reply is id 13. The
     * progress dialog is shown only while the fragment is attached, because getString on a
     * detached fragment throws.
     */
    private void cancelRequest() {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }
        if (isAdded()) {
            AppUtils.resetProgress();
            AppUtils.showProgressWithCancel(activity, getString(R.string.text_canceling_request), true, null);
        }
        requestParams = new HashMap<String, String>();
        UrlConfig urlConfiguration = new UrlConfig(activity);
        requestParams.put("url", urlConfiguration.cancelRequest);
        requestParams.put("id", String.valueOf(activity.session.getUserId()));
        requestParams.put("token", String.valueOf(activity.session.getSessionToken()));
        requestParams.put("request_id", String.valueOf(activity.session.getRequestId()));
        rideQueue.add(new ApiRequest(Method.POST, requestParams, 13, this, this));
    }

    /**
     * The first tick runs at once and the next every 5000 ms. Because a successful id 26 reply
     * calls this again, each reply cancels the timer and fires a new query at once, so responses
     * can set the pace as much as the period does.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new LocationUpdateTask(), 0, 5000);
    }

    private void stopPolling() {
        Log.i("TIMER_STOP", "TIMER_STOP");
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * The base class sees every reply first. The id picks the branch: 13 cancel, 8 create, 73
     * price, 9 status, 70 promo, 41 scheduled, 29 route and 26 provider list.
     */
    @Override
    public void onResponse(final String response, int requestId) {
        super.onResponse(response, requestId);
        switch (requestId) {
            // On success the session forgets the request; the toast needs the fragment attached
            // because it uses getString.
            case 13:
                if (activity.responseParser.isSuccess(response)) {
                    activity.session.clearRequest();
                    AppUtils.hideWaitDialog();
                    if (isAdded()) {
                        AppUtils.showToast(getString(R.string.text_request_cancel), activity);
                    }
                }
                break;

            // Clears the restoring flag and raises awaitingResponse, so that a later status of -1
            // shows the failure toast once. On success the promo state is reset, the location and
            // request id are stored, the provider dialog opens with this fragment as its cancel
            // listener, and location polling stops.
            case 8:
                MapFragment.restoring = false;
                MapFragment.awaitingResponse = true;
                AppUtils.dismissProgress();
                AppUtils.resetProgress();
                if (activity.responseParser.isSuccess(response)) {
                    appliedPromoCode = null;
                    promoCodeStatus = 0;
                    promoCodeState = 0;
                    activity.responseParser.getRideStatus(response);
                    activity.session.setLocation(userSession.getLocation());
                    activity.session.setRequestId(activity.responseParser.getRequestId(response));
                    Provider provider = activity.responseParser.parseProvider(response);
                    AppUtils.showProviderDetail(activity, this, provider);
                    stopPolling();
                } else {
                    // Error code 0 is ignored without a message. Code 425 shows the error and
                    // replaces this screen with a fresh instance built from the same arguments;
                    // any other code just shows the error.
                    if (activity.responseParser.getErrorCode(response) == 0) {
                        return;
                    }
                    if (activity.responseParser.getErrorCode(response) == 425) {
                        AppUtils.showHttpError(activity.responseParser.getErrorCode(response), activity);
                        setCategories(getCategories());
                        RideRequestFragment fragment = RideRequestFragment.newInstance();
                        fragment.setArguments(getArguments());
                        activity.replaceFragment(fragment, true, AppConstants.RIDE_REQUEST_TAG);
                        return;
                    }
                    AppUtils.showHttpError(activity.responseParser.getErrorCode(response), activity);
                }
                break;

            case 73:
                AppUtils.dismissProgress();
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    if (activity.responseParser.isSuccess(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // For example, a total_cost of 23.456 is formatted by "0.00" as 23.46,
                        // using the default locale's decimal separator.
                        double totalCost = jsonObject.getDouble("total_cost");
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        showEstimatedPrice(decimalFormat.format(totalCost));

                    } else {
                        AppUtils.showToast(getResources().getString(R.string.estimate_error), getActivity());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // The status is stored both in MapFragment and in requestStatus, so the timer tasks
            // can see it; statuses not handled below fall out of the switch and clear isBusy.
            case 9:

                if (activity.responseParser.isSuccess(response)) {
                    MapFragment.requestStatus = activity.responseParser.getRideStatus(response);
                    AppUtils.dismissProgress();
                    requestStatus = activity.responseParser.getRideStatus(response);
                    Provider provider;
                    int rideStatus = activity.responseParser.getRideStatus(response);
                    switch (rideStatus) {
                        // Status -1: only the first -1 after a create shows the error, because
                        // awaitingResponse is cleared here.
                        case -1:

                            if (MapFragment.awaitingResponse) {
                                MapFragment.awaitingResponse = false;
                                AppUtils.resetProgress();
                                if (isAdded()) {
                                    Toast.makeText(activity, getString(R.string.error_415), Toast.LENGTH_SHORT).show();
                                }
                            }
                            AppUtils.hideWaitDialog();
                            MapFragment.rideFailed = false;
                            return;
                        // Status 1: polling stops only when the session holds a request id.
                        // AppUtils.providerDetailShown keeps the provider dialog from opening a
                        // second time.
                        case 1:

                            if (activity.session.getRequestId() != -1) {
                                stopPolling();
                            }
                            MapFragment.awaitingResponse = true;
                            isBusy = true;
                            if (activity.responseParser.isSuccess(response)) {
                                activity.responseParser.getRideStatus(response);
                                provider = activity.responseParser.parseProvider(response);
                                if (!AppUtils.providerDetailShown) {
                                    AppUtils.hideWaitDialog();
                                    AppUtils.showProviderDetail(activity, this, provider);
                                }

                            }
                            return;
                        // Status 2: providerAssigned limits this to once until onResume resets the
                        // flag; the first time, it shows the provider and stops both request
                        // timers.
                        case 2:
                            if (!MapFragment.providerAssigned) {

                                AppUtils.hideWaitDialog();
                                provider = activity.responseParser.parseProvider(response);

                                activity.showProviderDetails(provider);
                                MapFragment.providerAssigned = true;
                                cancelTimers();
                            }
                            return;
                        // Statuses 3 and 4 only hide the wait dialog and set
                        // MapFragment.rideFailed; nothing else changes here.
                        case 3:
                        case 4:
                            AppUtils.hideWaitDialog();
                            MapFragment.rideFailed = true;
                            return;

                        // Status 5: stops the timers, marks the provider as arrived for
                        // MapFragment and shows the provider's details.
                        case 5:
                            AppUtils.hideWaitDialog();
                            cancelTimers();
                            provider = activity.responseParser.parseProvider(response);
                            activity.setActionBarIcon(R.drawable.menu);
                            MapFragment.providerArrived = true;
                            activity.showProviderDetails(provider);
                            return;
                        // Status 6: stores the provider on the host activity when it is a
                        // MainDrawerActivity; a failed cast is ignored and the details are still
                        // shown.
                        case 6:
                            AppUtils.hideWaitDialog();
                            cancelTimers();
                            provider = activity.responseParser.parseProvider(response);
                            try {
                                ((MainDrawerActivity) getActivity()).provider = provider;
                            } catch (Exception ignored) {
                            }
                            activity.setActionBarIcon(R.drawable.menu);
                            activity.showProviderDetails(provider);
                            return;

                        // Status 7 returns to the map fragment with argument 0 and clears the
                        // failure flag.
                        case 7:
                            cancelTimers();
                            activity.setActionBarIcon(R.drawable.menu);
                            activity.showMapFragment(0);
                            MapFragment.rideFailed = false;
                            return;
                    }

                } else {
                    // Code 408 drops any stored request id and clears isBusy. Code 406 logs in
                    // again, manually or through social login according to how the session logged
                    // in.
                    if (activity.responseParser.getErrorCode(response) == 408) {
                        AppUtils.dismissProgress();
                        AppUtils.hideWaitDialog();
                        if (activity.session.getRequestId() != -1) {
                            activity.session.clearRequest();
                        }
                        isBusy = false;
                        return;
                    } else if (activity.responseParser.getErrorCode(response) == 406) {
                        if (activity.session.getLoginBy().equalsIgnoreCase("manual")) {
                            manualLogin();
                            return;
                        }
                        socialLogin(activity.session.getUserId(), activity.session.getLoginBy());
                        return;
                    }
                    // For other errors nothing is shown while the session reports an active
                    // request, and code 0 stays silent.
                    isBusy = true;
                    if (userSession.isRequestActive()) {
                        return;
                    }
                    AppUtils.hideWaitDialog();
                    if (activity.responseParser.getErrorCode(response) == 0) {
                        return;
                    }
                    AppUtils.showHttpError(activity.responseParser.getErrorCode(response), getActivity());
                    return;
                }
                isBusy = false;
                break;
            // On acceptance the code is stored in the session and in appliedPromoCode, both promo
            // flags become 1, the button reads "change code" and the dialog closes. On rejection
            // the field is emptied and the server's error is shown.
            case 70:
                AppUtils.dismissProgress();
                if (activity.responseParser.isSuccess(response)) {
                    AppUtils.showToast(getString(R.string.text_promo_code_valid), activity);
                    activity.session.setPromoCode(promoCodeInput.getText()
                            .toString());
                    promoCodeStatus = 1;
                    promoCodeState = 1;
                    appliedPromoCode = promoCodeInput.getText().toString();
                    promoButton.setText(getString(R.string.text_change_promo_code));
                    if (promoDialog != null && promoDialog.isShowing()) {
                        promoDialog.dismiss();
                    }
                } else {
                    promoCodeInput.setText("");
                    promoButton.setText(getString(R.string.text_insert_promo_code));
                    AppUtils.showHttpError(new ApiClient(getActivity()).getErrorCode(response), getActivity());

                }
                break;
            // A successful scheduled request opens the activity's future-request dialog; a failure
            // shows the error code from a fresh ApiClient.
            case 41:

                if (activity.responseParser.isSuccess(response)) {
                    AppUtils.resetProgress();
                    activity.showFutureRequestDialog();
                } else {
                    AppUtils.showHttpError(new ApiClient(getActivity()).getErrorCode(response), getActivity());
                }
                break;
            // Parses distance and duration into a new FareEstimate and caches it in routeInfo,
            // then requests the price with the same metres-to-kilometres and seconds-to-minutes
            // conversion as updateEstimate. An empty reply is ignored.
            case 29:
                if (!TextUtils.isEmpty(response)) {
                    routeInfo = new FareEstimate();
                    activity.responseParser.parseFareEstimate(response, routeInfo);
                    requestEstimate(routeInfo.getDistance() / 1000.0, routeInfo.getDuration() / 60);
                }
                break;
            // Re-enables map scrolling, then reads "success"; any exception, including one from
            // the map call, is printed and skips the rest of this branch.
            case 26:
                try {
                    mapHelper.getUiSettings().setScrollGesturesEnabled(true);

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The provider list is parsed on a new thread, and startPolling is sent
                        // back to the UI thread through runOnUiThread, which restarts the polling
                        // loop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                providers = new ArrayList<>();
                                providers = activity.responseParser.parseProviders(response);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPolling();
                                    }
                                });
                            }
                        }).start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs on pollTimer's thread and reads the session location on each tick, so the query follows
     * the user without restarting the timer.
     */
    class LocationUpdateTask extends TimerTask {

        @Override
        public void run() {
            requestPriceAt(userSession.getLocation());
        }
    }


    /**
     * With no category chosen, it moves focus to the spinner, shows a toast and returns false.
     */
    protected boolean validateCategorySelected() {
        String errorMessage = null;

        if (selectedCategory == null) {
            errorMessage = getString(R.string.ro_select_a_category);
            vehicleSpinner.requestFocus();
        }

        if (errorMessage == null) {
            return true;
        }

        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Builds a new dialog on each call and rebinds promoCodeInput to its field. The key listener
     * returns false, so Enter and Back still get their default handling after it runs: Enter
     * stores a non-placeholder code without validating it, and Back on key-up empties the field.
     * The add button and the field both route clicks to onClick.
     */
    public void showPromoDialog() {
        promoDialog = new Dialog(activity);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        promoDialog.setContentView(R.layout.fragment_code);
        promoCodeInput = (MyFontEdittextView) promoDialog
                .findViewById(R.id.edtRegisterPromoCode);
        promoCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!promoCodeInput
                                    .getText()
                                    .toString()
                                    .equals(getResources().getString(
                                            R.string.text_enter_promo_code))
                                    && !promoCodeInput.getText().toString().equals("")) {

                                promoCode = promoCodeInput
                                        .getText().toString();

                                new UserSession(activity).setPromoCode(promoCode);

                            }
                    }
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            promoCodeInput.setText("");
                    }
                }
                return false;
            }
        });
        ((Button) promoDialog.findViewById(R.id.btnAddCode))
                .setOnClickListener(this);
        promoCodeInput.setOnClickListener(this);
        if (appliedPromoCode != null) promoCodeInput.setText(appliedPromoCode);
        promoDialog.show();
    }

    /**
     * Always uses the request id held in the session, so it reflects whatever request was stored
     * last. It is called from onResume and from both timer tasks.
     */
    void refreshRequestStatus() {
        fetchRequestStatus(String.valueOf(activity.session.getRequestId()));
    }

    /**
     * Called by the provider-detail dialog, which receives this fragment as its listener after an
     * id 1 status or an id 8 success.
     */
    @Override
    public void onCancel() {
        cancelRequest();
    }

    /**
     * Handles only code 301 from PlacesActivity. Coordinates are used when both are non-zero;
     * otherwise a non-empty address is geocoded. The address, with whatever coordinates resulted,
     * goes to the session only when it is non-empty. The non-forced update then always fetches a
     * fresh route.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301 && data != null) {
            double latitude = 0;
            double longitude = 0;
            String destinationAddress = "";
            if (data.hasExtra("latitude")) {
                latitude = data.getDoubleExtra("latitude", 0);
            }
            if (data.hasExtra("longitude")) {
                longitude = data.getDoubleExtra("longitude", 0);
            }
            if (data.hasExtra("address")) {
                destinationAddress = data.getStringExtra("address");
            }

            if (latitude != 0 && longitude != 0) {
                destinationLatLng = new LatLng(latitude, longitude);
            } else if (!TextUtils.isEmpty(destinationAddress)) {
                destinationLatLng = geocodeAddress(destinationAddress);
            }

            if (!TextUtils.isEmpty(destinationAddress)) {
                userSession.setDestinationAddress(destinationAddress);
                userSession.setDestinationLatLng(destinationLatLng);
                destinationLabel.setText(destinationAddress);
            }
            updateEstimate(false);
        }
    }

    /**
     * updatePaymentView runs before any button is handled, so the card check under btnSendRequest
     * sees the current payment mode.
     */
    @Override
    public void onClick(View v) {

        updatePaymentView();
        switch (v.getId()) {
            // Pops the back stack down to and including the ride-request entry (flag 1), and hands
            // the menu button back to the activity.
            case R.id.btnActionMenu:
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment != null && (fragment.getTag() == AppConstants.RIDE_REQUEST_TAG)) {
                        getActivity().getSupportFragmentManager().popBackStack(AppConstants.RIDE_REQUEST_TAG, 1);
                        activity.actionMenuButton.setOnClickListener(activity);
                    }
                }
                break;

            case R.id.CodePromotional:
                showPromoDialog();
                break;
            case R.id.btnAddCode:
                // A non-empty code is sent for validation; an empty one clears the promo state,
                // closes the dialog and resets the label.
                if (promoCodeInput.getText().length() != 0) {
                    applyPromoCode();
                    break;
                }
                if (promoCodeInput.getText().length() == 0) {
                    promoCodeState = 0;
                    promoCodeStatus = 0;
                    appliedPromoCode = null;
                }
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                promoButton.setText(getString(R.string.text_insert_promo_code));
                break;
            // Copies the vehicle fields into the statics, stops when card payment has no card, and
            // passes on an accepted promo code before clearing the promo state. The request is
            // sent only inside the fragment loop, once for each attached fragment carrying the
            // ride-request tag.
            case R.id.btnSendRequest:
                if (validateCategorySelected()) {
                    vehicleBrand = vehicleBrandInput.getText().toString();
                    vehiclePlate = vehiclePlateInput.getText().toString();
                    vehicleObservations = vehicleObservationsInput.getText().toString();

                    if (userSession.getCardCount() == 0
                            && paymentMode == 0) {
                        Toast.makeText(activity, getString(R.string.text_no_card_addedd_yet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (promoCodeState == 1
                            && promoCodeStatus == 1) {
                        savePromoCode();
                        promoCodeInput.setText("");
                        promoCodeState = 0;
                        promoCodeStatus = -1;
                    }

                    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                        if (f != null && (f.getTag() == AppConstants.RIDE_REQUEST_TAG)) {
                            getActivity().getSupportFragmentManager().popBackStack(AppConstants.RIDE_REQUEST_TAG, 1);
                            activity.actionMenuButton.setOnClickListener(activity);
                            if (scheduleMode == 0) {
                                userSession.setRequestPending(false);
                                sendRideRequest();
                                // After 15 seconds on a Timer thread, status 0 becomes 1. If the
                                // session reports no active request, one status fetch runs at once
                                // and statusTimer begins 5-second polls, starting after a 5-second
                                // delay.
                                timeoutTimer = new Timer();
                                timeoutTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (requestStatus == 0) {
                                            requestStatus = 1;
                                        }
                                        if (!userSession.isRequestActive()) {
                                            refreshRequestStatus();
                                            statusTimer = new Timer();
                                            statusTimer.scheduleAtFixedRate(new StatusPollTask(), 5000, 5000);
                                        }

                                    }
                                }, 15000);
                            } else {
                                sendScheduledRequest();
                            }
                        }
                    }
                }
                break;

            // The chosen place comes back through onActivityResult with request code 301.
            case R.id.btnServiceDestination:
                Intent intent = new Intent(getContext(), PlacesActivity.class);
                startActivityForResult(intent, 301);
                break;
        }
    }

    /**
     * The receiver listens for "provider_status" broadcasts until onDestroy unregisters it, and
     * the request queue is created here so every later call has one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("provider_status");
        providerStatusReceiver = new ProviderStatusReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(providerStatusReceiver,
                filter);
        rideQueue = Volley.newRequestQueue(activity);
    }

    /**
     * Binds the views, reads the arguments, fills the spinner with a placeholder followed by the
     * type's category names, and sets the pickup and destination points from the request mode and
     * the session's pickup mode. The vehicle fields start hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.request_options, container, false);

        List<String> vehicleTypeNames = new ArrayList<String>();

        MapFragment.rideFailed = false;

        vehicleSpinner = (Spinner) rootView.findViewById(R.id.spinnerVehicleType);
        vehicleBrandInput = (MyFontEdittextView) rootView.findViewById(R.id.etVehicleBrand);
        vehiclePlateInput = (MyFontEdittextView) rootView.findViewById(R.id.etVehiclePlate);
        vehicleObservationsInput = (MyFontEdittextView) rootView.findViewById(R.id.etVehicleObservations);
        vehicleModelLayout = (LinearLayout) rootView.findViewById(R.id.vehicleModelLayout);
        vehiclePlateLayout = (LinearLayout) rootView.findViewById(R.id.vehiclePlateLayout);
        observationLayout = (LinearLayout) rootView.findViewById(R.id.observationLayout);
        userSession = new UserSession(activity);
        cardImage = (ImageView) rootView.findViewById(R.id.imageCard);
        paymentLabel = (TextView) rootView.findViewById(R.id.paymentForm);
        typeLabel = (TextView) rootView.findViewById(R.id.tv_type);
        promoButton = (Button) rootView.findViewById(R.id.CodePromotional);
        promoButton.setOnClickListener(this);
        promoCodeState = 0;
        typeTitle = (MyTitleFontTextView) rootView.findViewById(R.id.tv_type);
        destinationButton = (Button) rootView.findViewById(R.id.btnServiceDestination);
        destinationButton.setOnClickListener(this);
        destinationLabel = (TextView) rootView.findViewById(R.id.tvDestinationAddress);
        estimatedPriceInfo = (MyTitleFontTextView) rootView.findViewById(R.id.tvEstimatedPriceInfo);
        estimatedPriceText = (MyTitleFontTextView) rootView.findViewById(R.id.ftEstimatedPrice);
        estimatedPriceText.setText(getString(R.string.payment_unit) + "0,00");
        sendRequestButton = (MyFontButton) rootView.findViewById(R.id.btnSendRequest);
        sendRequestButton.setOnClickListener(this);
        vehicleModelLayout.setVisibility(View.GONE);
        vehiclePlateLayout.setVisibility(View.GONE);
        observationLayout.setVisibility(View.GONE);

        activity.actionMenuButton.setOnClickListener(this);
        activity.resetMenuState();
        destinationLatLng = null;

        Bundle extras = getArguments();

        if (extras != null) {
            vehicleType = extras.getParcelable("vType");
            closestProviderLatLng = extras.getParcelable("closerProviderLatLng");
            destinationLatLng = extras.getParcelable("destination");
            scheduleMode = extras.getInt("isScheduling");
        }


        // create array of vehicle type names
        vehicleTypeNames.add(getString(R.string.ro_select_a_category));

        if (vehicleType != null) {
            for (int i = 0; i < vehicleType.getServiceCategories().size(); i++) {
                vehicleTypeNames.add(((ServiceCategory) vehicleType.getServiceCategories().get(i)).getName());
            }
        }

        // The name is compared case-insensitively to pick between two titles for the type label.
        if (vehicleType.getName().equalsIgnoreCase("Chaveiro")) {
            typeTitle.setText(getString(R.string.ro_key_type));
        } else {
            typeTitle.setText(getString(R.string.ro_vehicle_category));
        }

        // In request mode 1, a stored destination address is shown, and the pickup is the closest
        // provider when pickup mode is 1, otherwise the user's location. In other request modes
        // with pickup mode 1, the pickup is the provider and the destination is the user's
        // location.
        if (vehicleType.getRequestMode() == 1) {
            if (!userSession.getDestinationAddress().equalsIgnoreCase("")) {
                destinationLabel.setText(userSession.getDestinationAddress());
            }

            if (userSession.getPickupMode() == 1) {
                pickupLatLng = closestProviderLatLng;
            } else {
                pickupLatLng = userSession.getLocation();
            }
        } else {
            if (userSession.getPickupMode() == 1) {
                pickupLatLng = closestProviderLatLng;
                destinationLatLng = userSession.getLocation();
            }
        }

        // Request mode 0 hides the destination controls, so a destination can then come only from
        // the arguments or the pickup-mode rule above.
        if (vehicleType.getRequestMode() == 0) {
            destinationButton.setVisibility(View.GONE);
            destinationLabel.setVisibility(View.GONE);
        }

        // bind data to the spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                activity, R.layout.spinner_item, vehicleTypeNames);
        dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        vehicleSpinner.setAdapter(dataAdapter);
        vehicleSpinner.setOnItemSelectedListener(this);

        // This preselection can be replaced as soon as the spinner reports a selection through
        // onItemSelected.
        selectedCategory = !categories.isEmpty() ? categories.get(0) : null;
        return rootView;
    }

    /**
     * Matches the registration in onCreate, so broadcasts stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                providerStatusReceiver);
    }

    /**
     * Handles transport failures for every request on the queue, whatever its id, and dismisses
     * the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showVolleyError(error, getActivity());
        AppUtils.dismissProgress();
    }

    /**
     * Matches the chosen text against category names exactly, taking the first match; the
     * placeholder or an unknown name leaves the category null. It then forces an estimate, which
     * reuses a cached route when there is one.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
        String selectedItemValue = adapterView.getItemAtPosition(position).toString();
        selectedCategory = null;

        for (ServiceCategory someCategory : categories) {
            if (someCategory.getName().equals(selectedItemValue)) {
                selectedCategory = someCategory;
                break;
            }
        }

        updateEstimate(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        selectedCategory = null;
    }

    /**
     * Resets the MapFragment guards, so a status 2 reply can show the provider again, then
     * refreshes the payment view and the request status.
     */
    @Override
    public void onResume() {
        super.onResume();
        MapFragment.providerAssigned = false;
        MapFragment.awaitingResponse = false;
        updatePaymentView();
        refreshRequestStatus();
    }

    /**
     * The first branch runs only for TRIM_MEMORY_UI_HIDDEN, because that value differs from all
     * three running levels. For example, TRIM_MEMORY_BACKGROUND goes to the else branch and
     * requests a collection.
     */
    @Override
    public void onTrimMemory(int level) {
        // release pending request parameters when the UI is hidden, otherwise ask for a collection
        if (level != TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_RUNNING_LOW
                && level != TRIM_MEMORY_RUNNING_CRITICAL && level == TRIM_MEMORY_UI_HIDDEN) {
            if (requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }
        } else {
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * One instance per statusTimer, run on the timer's thread. Statuses 1 to 7 mark polling as off
     * and fetch again only when the session says the status is stale; any other value, such as 0
     * or -1, marks polling as on.
     */
    class StatusPollTask extends TimerTask {
        /**
         * Per instance, so the first tick of each new statusTimer always fetches the status.
         */
        private boolean isFirstRun = true;

        @Override
        public void run() {
            if (isFirstRun) {

                refreshRequestStatus();
            }
            if ((requestStatus == 7)
                    || (requestStatus == 6)
                    || (requestStatus == 2)
                    || (requestStatus == 3)
                    || (requestStatus == 4)
                    || (requestStatus == 5)
                    || (requestStatus == 1)) {
                if (!userSession.isStatusCurrent()) {
                    try {
                        refreshRequestStatus();
                    } catch (Exception ignored) {
                    }
                }
                userSession.setPolling(false);
            } else {
                userSession.setPolling(true);
            }
            isFirstRun = false;
        }
    }

    /**
     * Handles status JSON pushed through the local broadcast, and is itself the cancel listener
     * passed to the provider dialog, forwarding to the outer cancelRequest.
     */
    class ProviderStatusReceiver extends BroadcastReceiver implements CancelListener {

        @Override
        public void onCancel() {
            cancelRequest();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing or empty extra is ignored, and that path leaves isBusy as it was.
                String json = intent.getStringExtra("provider_status_extra");
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                if (activity.responseParser.isSuccess(json)) {
                    Provider p = activity.responseParser.parseProvider(json);
                    // Statuses 1 and 8 open the provider dialog once. Statuses 2 to 6 stop
                    // location polling and show the provider's details. Status 7 only hides the
                    // wait dialog. Any other status falls through to clearing isBusy.
                    switch (activity.responseParser.getRideStatus(json)) {
                        case 1:
                        case 8:
                            if (!AppUtils.providerDetailShown) {
                                AppUtils.hideWaitDialog();
                                AppUtils.showProviderDetail(activity, this, p);
                            }
                            return;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            AppUtils.resetProgress();
                            stopPolling();
                            Provider provider = activity.responseParser.parseProvider(json);
                            activity.setActionBarIcon(R.drawable.menu);
                            activity.showProviderDetails(provider);
                            return;
                        case 7:
                            AppUtils.hideWaitDialog();
                            return;
                    }
                } else {
                    // Code 408 forgets the stored request and 406 logs in again. Any other code
                    // shows the error unless it is 0, and sets isBusy.
                    if (activity.responseParser.getErrorCode(json) == 408) {
                        AppUtils.hideWaitDialog();
                        activity.session.clearRequest();
                    } else if (activity.responseParser.getErrorCode(json) == 406) {
                        if (activity.session.getLoginBy().equalsIgnoreCase("manual")) {
                            manualLogin();
                            return;
                        }
                        socialLogin(activity.session.getUserId(), activity.session.getLoginBy());
                        return;
                    } else {
                        AppUtils.hideWaitDialog();

                        if (activity.responseParser.getErrorCode(json) != 0) {
                            AppUtils.showHttpError(activity.responseParser.getErrorCode(json), activity);
                        }
                        isBusy = true;
                        return;
                    }
                }
                isBusy = false;
            }

        }
    }
}
