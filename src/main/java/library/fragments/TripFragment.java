/*
 * Runs the screen for a ride in progress: a map with client, pickup, destination and provider
 * markers and a route line, the provider's details, a four-step status list, the payment mode, a
 * promo code and cancel controls. Two timers drive it. One ticks every 3 seconds and asks for the
 * ride status (reply type 9), but only while the polling flag is set; a reply, an error or a
 * broadcast sets the flag again. The other ticks every 60 seconds and asks for the route and ETA
 * of the current leg (reply type 29). Status can also arrive as a local "provider_status"
 * broadcast, which ProviderStatusReceiver applies with the same status numbers. Every server call
 * goes through one Volley queue and comes back to onResponse or onErrorResponse, keyed by an
 * integer type. Both timers start in onCreateView and onResume and stop in onPause and
 * onDestroyView.
 */
package library.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.br.urbamobi.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import library.MainDrawerActivity;
import library.PlacesActivity;
import library.adapters.PlaceAutocompleteAdapter;
import library.component.MyFontTextView;
import library.component.MyFontTextViewMedium;
import library.models.FareEstimate;
import library.models.Provider;
import library.models.RateInfo;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.LocationHelper;
import library.utils.RatingFormatter;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * The fragment hears location updates through LocationHelperListener and memory trim callbacks
 * through ComponentCallbacks2. It is passed as both response and error listener to every
 * ApiRequest it queues, so all its server replies come back to onResponse and onErrorResponse.
 */
public class TripFragment extends LoginFragment implements ComponentCallbacks2,
        LocationHelper.LocationHelperListener {

    /**
     * Set in the onMapReady callback of initMap and set to null in onDestroyView. The marker
     * methods check it for null, so nothing is drawn before the map is ready or after the view is
     * gone.
     */
    private GoogleMap map;

    /**
     * Set true by startMapRefresh and false by stopMapRefresh, alongside the route timer itself.
     */
    private boolean mapRefreshing;
    private Timer mapTimer;

    private Timer pollTimer;
    /**
     * Gate for StatusPollTask. A tick sends a status request only while this is true, and clears
     * it first, so ticks are skipped until something sets it again. Setters are a reply or error,
     * a broadcast, or startPolling.
     */
    private boolean polling;
    /**
     * Set to 12 when status 5 is applied, and to 11 every time the route timer is stopped.
     * onCreate starts it at 0.
     */
    int tripState = 0;

    /**
     * The code the server reports for the ride in each type 9 reply, or the code that just passed
     * the type 70 check. showPromoDialog prefills its input with it when it is not empty.
     */
    private String appliedPromoCode;
    /**
     * Text typed in the promo dialog. It is reset to an empty string each time the dialog opens
     * and after a rejected check, so btnAddCode then only resets its label.
     */
    private String enteredPromoCode;

    /**
     * Each of these four flags lets the vibration and popup for its ride status happen once.
     * Status 7 in onResponse clears all four, so the next ride notifies again.
     */
    private boolean tripStartedNotified;
    private boolean providerArrivedNotified;
    private boolean providerStartedNotified;
    private boolean jobAcceptedNotified;

    private View rootView;
    private UserSession session;
    private String destinationAddress;
    private String originAddress;
    /**
     * Shared by several request builders. Each one assigns a new map before filling it, so a
     * request already queued keeps the map it was given.
     */
    private HashMap<String, String> requestParams;


    private MapView mapView;
    private BroadcastReceiver cardChangeReceiver;


    private FareEstimate tripModel;

    private ImageView notificationLine;
    private RelativeLayout notificationPopupLayout;

    ImageButton myLocationButton;
    private AutoCompleteTextView destinationInput;

    private PopupWindow tripPopup, statusPopup;
    private GoogleApiClient apiClient;

    private Button cancelTripButton;
    private Button insertDestinationButton;
    private Button promoButton;

    /**
     * Each marker is created by its update method on the first usable position and only moved
     * afterwards. fitCameraToMarkers moves the camera only when all four exist, or when the client
     * and provider markers exist.
     */
    private Marker clientMarker;
    private Marker providerMarker;
    private Marker originMarker;
    private Marker destinationMarker;

    private TextView providerNameText;
    private TextView statusText;
    private TextView paymentFormText;
    private TextView etaText;

    private MyFontTextView jobAcceptedText;
    private MyFontTextView providerStartedText;
    private MyFontTextView providerArrivedText;
    private MyFontTextView tripStartedText;

    private ImageView jobAcceptedIcon;
    private ImageView providerStartedIcon;
    private ImageView providerArrivedIcon;
    private ImageView tripStartedIcon;

    ImageView cardBrandImage;

    private ImageView selectedCashIcon;
    private ImageView selectedCardIcon;
    private ImageView selectedVoucherIcon;

    private ImageView providerPhotoView;
    private MyFontTextView taxiModelText;
    private MyFontTextView taxiNumberText;

    private MyFontTextViewMedium rateText;

    /**
     * Reason text taken from the cancel dialog. Callers pass it to cancelRequest, or pass an empty
     * string when it is null.
     */
    private String mCancelReason;
    Dialog mCancelDialog;

    boolean[][] statusFlags = new boolean[5][2];
    private Provider provider;
    /**
     * updateDriverMarker compares each new provider position with lastLatitude and lastLongitude.
     * It raises positionChanged and stores the new pair when they differ.
     */
    private boolean positionChanged = false;
    private double lastLatitude = 0, lastLongitude = 0;
    /**
     * Device location from the fused location client. myLocationButton centres the camera on it,
     * and onLocationUpdated overwrites its coordinates while the ride heads to the destination.
     */
    private Location currentLocation;
    /**
     * The fix taken when the location client created in onCreate connects. initMap places the
     * markers from it if that fix came before the map. openPlacesSearch falls back to it when
     * there is no client marker.
     */
    private LatLng lastKnownLatLng;
    /**
     * Lets the two-marker camera fit in fitCameraToMarkers run only once per fragment instance.
     */
    private boolean initialCameraPending = true;


    /**
     * URL of the photo last loaded into providerPhotoView. onCreate sets it to an empty string, so
     * the first non-null URL from a provider differs from it and is loaded.
     */
    private String photoUrl;

    private RequestQueue tripQueue;

    /**
     * Last ride status taken from a broadcast. It only chooses the branch in
     * ProviderStatusReceiver.
     */
    private int providerStatus;
    private ProviderStatusReceiver providerStatusReceiver;

    /**
     * Acquired in onCreate with a 20-minute timeout. It is released in onDestroyView if still
     * held.
     */
    protected PowerManager.WakeLock wakeLock;

    private FloatingActionButton emergencyButton;

    private boolean providerArrived = false;

    /**
     * Makes the full trip path request (type 22) go out only once, the first time status 5 is
     * seen, whether from a poll reply or from a broadcast. onCreate resets it.
     */
    private boolean routeLoaded = false;

    /**
     * The type 22 reply's points are parsed into routePoints. drawRoute turns them into
     * routeOptions and then empties the list.
     */
    private PolylineOptions routeOptions;
    public ArrayList<RateInfo> savedPlaces;
    ArrayList<LatLng> routePoints;
    /**
     * The latest route polyline from a type 29 reply. It is removed before the next one is added,
     * so only one route line from that reply type is on the map at a time.
     */
    private Polyline routeLine;
    /**
     * Promo button text sizes: 15 once the trip has started and the cancel button is hidden, 10
     * before that.
     */
    float largeTextSize;
    float smallTextSize;

    /**
     * These two flags pick the route leg and the camera mode. With toDestination, the camera
     * follows the provider toward the destination and the route is blue. With only providerOnWay,
     * it follows the provider toward the pickup. With neither, it fits all four markers.
     */
    private boolean toDestination = false;
    private boolean providerOnWay = false;


    /**
     * Read from the session in onCreateView. It decides whether the messaging button is visible.
     */
    private boolean whatsappEnabled;

    /**
     * 0 when the last route request was for the pickup leg, 1 for the destination leg. onCreate
     * starts it at 1, requestRoute overwrites it, and the type 29 reply reads it with
     * toDestination to pick which ETA to show.
     */
    private int etaMode;
    /**
     * The mode sent by the latest changePaymentMode call. The type 30 reply applies it to the
     * selection icons and the session.
     */
    private int pendingPaymentMode;

    /**
     * Kept from onCreate so that onCreateView can pass it to mapView.onCreate.
     */
    private Bundle savedInstanceState;

    /**
     * Returns false to the base class on every call.
     */
    @Override
    protected boolean isValid() {
        return false;
    }

    /**
     * Applies ride statuses pushed as a local broadcast with action "provider_status", registered
     * in onCreate. It uses the same status numbers as the type 9 poll reply, but without the
     * once-only notification flags, so each broadcast vibrates and shows its popup. The poll timer
     * is stopped while the status is applied and started again at the end.
     */
    class ProviderStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                String response = intent.getStringExtra("provider_status_extra");
                // A missing or empty extra is ignored, and the poll timer keeps running untouched.
                if (TextUtils.isEmpty(response)) return;

                // Cancelling the timer first means no tick sends a status request while this
                // broadcast's status is being applied.
                stopPolling();

                if (activity.responseParser.isSuccess(response)) {

                    // Statuses other than 2, 3, 4, 5, 6 and 9 fall through the switch without any
                    // change.
                    providerStatus = activity.responseParser.getRideStatus(response);
                    switch (providerStatus) {
                        case 2:
                            statusText.setText(fromHtml(getString(R.string.text_job_accepted)));
                            showStatusNotification(getString(R.string.text_job_accepted));
                            updateStatusIcons(1);
                            polling = true;
                            providerOnWay = false;
                            break;
                        case 3:
                            statusText.setText(fromHtml(getString(R.string.text_provider_started)));
                            showStatusNotification(getString(R.string.text_provider_started));
                            updateStatusIcons(2);
                            polling = true;
                            providerOnWay = true;
                            break;
                        case 4:
                            statusText.setText(fromHtml(getString(R.string.text_provider_arrvied)));
                            showStatusNotification(getString(R.string.text_provider_arrvied));
                            updateStatusIcons(3);
                            polling = true;
                            toDestination = false;
                            providerOnWay = true;
                            break;
                        case 5:
                            // 12 marks the trip as started in tripState, the same value the poll
                            // reply sets for status 5.
                            tripState = 12;
                            statusText.setText(fromHtml(getString(R.string.text_trip_started)));
                            showStatusNotification(getString(R.string.text_trip_started));
                            updateStatusIcons(4);

                            // If poll replies and broadcasts both report status 5, routeLoaded
                            // lets the full path request go out only once.
                            if (!routeLoaded) {
                                routeLoaded = true;
                                fetchTrip(String.valueOf(activity.session.getRequestId()));
                            }
                            cancelTripButton.setVisibility(View.GONE);
                            promoButton.setTextSize(largeTextSize);
                            polling = true;
                            toDestination = true;
                            providerOnWay = true;
                            // The pickup marker may not exist yet. The catch keeps a null marker
                            // from ending the handler before break and before startPolling below.
                            try {
                                originMarker.setVisible(false);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case 6:
                            stopPolling();
                            toDestination = false;
                            providerOnWay = false;
                            if (tripPopup != null && tripPopup.isShowing()) {
                                tripPopup.dismiss();
                            }
                            if (statusPopup != null && statusPopup.isShowing()) {
                                statusPopup.dismiss();
                            }
                            // The provider is parsed from this broadcast's payload. The addresses
                            // held in this fragment are set on it before the summary screen opens.
                            provider = activity.responseParser.parseProvider(response);
                            provider.setDestinationAddress(destinationAddress);
                            provider.setSourceAddress(originAddress);

                            activity.showProviderSummary(provider);
                            break;
                        case 9:
                            stopPolling();
                            toDestination = false;
                            providerOnWay = false;
                            if (tripPopup != null && tripPopup.isShowing()) {
                                tripPopup.dismiss();
                            }
                            if (statusPopup != null && statusPopup.isShowing()) {
                                statusPopup.dismiss();
                            }
                            // The dialog's OK button returns to the map screen through
                            // showMapFragment(-1).
                            showTripCancelledDialog();
                            break;
                    }
                } else {
                    // A payload the parser marks as failed only re-arms polling.
                    polling = true;
                }
                // startPolling sets polling again and restarts the timer whenever the session's
                // request id is not -1. This includes after statuses 6 and 9, whose branches
                // stopped polling above.
                startPolling();
            }

        }
    }

    /**
     * Update Status icons to reflect the status of the booking
     *
     * @param step status to be displayed
     */
    private void updateStatusIcons(int step) {

        // Steps are cumulative. Step n ticks the first n of the four items and turns their labels
        // black, so step 3 ticks accepted, started and arrived. A value outside 1..4 changes
        // nothing. The method returns early without a context or activity because getResources
        // needs one.
        if (getContext() == null) return;
        if (activity == null) return;

        switch (step) {
            case 1:
                jobAcceptedIcon.setImageResource(R.drawable.checkbox);
                jobAcceptedText.setTextColor(getResources().getColor(R.color.black));
                break;

            case 2:
                jobAcceptedIcon.setImageResource(R.drawable.checkbox);
                jobAcceptedText.setTextColor(getResources().getColor(R.color.black));
                providerStartedIcon.setImageResource(R.drawable.checkbox);
                providerStartedText.setTextColor(getResources().getColor(R.color.black));
                break;

            case 3:
                jobAcceptedIcon.setImageResource(R.drawable.checkbox);
                jobAcceptedText.setTextColor(getResources().getColor(R.color.black));
                providerStartedIcon.setImageResource(R.drawable.checkbox);
                providerStartedText.setTextColor(getResources().getColor(R.color.black));
                providerArrivedIcon.setImageResource(R.drawable.checkbox);
                providerArrivedText.setTextColor(getResources().getColor(R.color.black));
                break;
            case 4:
                jobAcceptedIcon.setImageResource(R.drawable.checkbox);
                jobAcceptedText.setTextColor(getResources().getColor(R.color.black));
                providerStartedIcon.setImageResource(R.drawable.checkbox);
                providerStartedText.setTextColor(getResources().getColor(R.color.black));
                providerArrivedIcon.setImageResource(R.drawable.checkbox);
                providerArrivedText.setTextColor(getResources().getColor(R.color.black));
                tripStartedIcon.setImageResource(R.drawable.checkbox);
                tripStartedText.setTextColor(getResources().getColor(R.color.black));
            default:
                break;

        }
    }

    /**
     * Update the camera view on the map
     *
     * @param update refers to the camera update data
     */
    private void moveCamera(final CameraUpdate update) {
        // Returns quietly when the fragment is detached, the map is not ready or there is no
        // activity. The animation is posted through runOnUiThread, so callers on any thread can
        // use it.
        if (!isAdded() || map == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.animateCamera(update);
            }
        });
    }

    /**
     * Updates the provider marker with the position received
     *
     * @param position latitude, longitude info
     * @param rotation bearing reported for the provider
     */
    private void updateDriverMarker(LatLng position, double rotation, double providerId) {
        // Nothing happens for a null position, a detached fragment, a map that is not ready or a
        // fragment that is not visible. A position that arrives while hidden is simply dropped.
        if (position == null) {
            return;
        }
        if (!isAdded() || map == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        // First position: the marker icon is chosen from the saved rate entries. The last entry
        // whose type id equals providerId supplies a file name, which
        // BitmapDescriptorFactory.fromFile loads.
        if (providerMarker == null) {
            BitmapDescriptor d;
            String name = "";

            if (savedPlaces != null) {
                for (int j = 0; j < savedPlaces.size(); j++) {
                    if (savedPlaces.get(j).getTypeId() == providerId) {
                        try {
                            // The file name is the text after the last slash of the icon URL; for
                            // example, ".../icons/taxi.png" gives "taxi.png". A failure here
                            // leaves name as it was.
                            name = (savedPlaces.get(j).getIconUrl().substring(savedPlaces.get(j).getIconUrl().lastIndexOf("/") + 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                d = BitmapDescriptorFactory.fromFile(name);

            } else {

                d = BitmapDescriptorFactory.fromResource(R.drawable.pin_driver);
            }


            MarkerOptions providerOptions = new MarkerOptions();
            providerOptions.position(position);
            providerOptions.title(getString(R.string.text_drive_location));
            // An empty name means no entry matched or savedPlaces was null. The bundled
            // pin_provider icon is used then, and it is also used when adding the marker with the
            // file icon throws.
            if (!name.equals("")) {
                try {
                    providerOptions.icon(d);
                    providerMarker = map.addMarker(providerOptions);
                } catch (Exception ex) {
                    providerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_provider));
                    providerMarker = map.addMarker(providerOptions);
                    ex.getStackTrace();
                }
            } else {
                providerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_provider));
                providerMarker = map.addMarker(providerOptions);
            }

        } else {
            // An existing marker is moved and the camera refit. A newly created marker waits for a
            // later refit from another marker update or the map-loaded callback.
            providerMarker.setPosition(position);
            Location providerLocation = new Location("");
            providerLocation.setLatitude(position.latitude);
            providerLocation.setLongitude(position.longitude);
            providerLocation.setBearing((float) rotation);

            fitCameraToMarkers();
        }


        Location newPos = new Location("");
        Location oldPos = new Location("");

        oldPos.setLatitude(lastLatitude);
        oldPos.setLongitude(lastLongitude);

        newPos.setLatitude(position.latitude);
        newPos.setLongitude(position.longitude);

        // The marker now sits at position, so this compares the stored pair with the new one. For
        // example, a stored (0, 0) and a new (-23.5, -46.6) raise positionChanged and store -23.5
        // and -46.6.
        if ((lastLatitude != providerMarker.getPosition().latitude || lastLongitude != providerMarker.getPosition().longitude)) {
            positionChanged = true;
            lastLatitude = position.latitude;
            lastLongitude = position.longitude;
        }


    }

    /**
     * Requests the route from the server
     *
     * @param origin start of the route
     * @param dest   end of the route
     */
    private void requestRoute(LatLng origin, LatLng dest) {
        // A null point, a destination latitude of exactly 0 or no activity means no request is
        // sent. A latitude of 0 is treated as an unset destination.
        if (origin == null || dest == null) {
            return;
        }
        if (dest.latitude == 0 || getActivity() == null) {
            return;
        }
        String requestUrl;

        // etaMode records which leg was asked for, so that the type 29 reply shows the matching
        // ETA text.
        if (!toDestination)
            etaMode = 0;
        else
            etaMode = 1;
        UrlConfig urlConfig = new UrlConfig(activity);
        // User id, token and both points travel in the query string of a GET. The reply, type 29,
        // replaces the route polyline and the ETA label.
        requestUrl = urlConfig.routeUrl + "id=" + session.getUserId() + "&token="
                + session.getSessionToken() + "&latitude=" + origin.latitude
                + "&longitude=" + origin.longitude + "&dest_latitude=" + dest.latitude + "&dest_longitude=" + dest.longitude;
        requestParams = new HashMap<>();
        requestParams.put("url", requestUrl);
        tripQueue.add(new ApiRequest(Method.GET, requestParams, 29, this, this));


    }

    /**
     * Show the provider info
     *
     * @param provider has the provider information
     */
    private void showProvider(Provider provider) {
        // Returns for a null provider, a null activity or a detached fragment.
        if (provider == null || activity == null || !isAdded()) {
            return;
        }
        // The photo is reloaded only when the provider's URL differs from the last one loaded,
        // compared ignoring case. AQuery caches it on disk and in memory, shows pBar while loading
        // and uses default_user as the fallback image.
        if (provider.getPhotoUrl() != null && !photoUrl.equalsIgnoreCase(provider.getPhotoUrl())) {
            ImageOptions options = new ImageOptions();
            options.fileCache = true;
            options.memCache = true;
            options.fallback = R.drawable.default_user;

            photoUrl = provider.getPhotoUrl();
            new AQuery(activity).id(providerPhotoView).progress(R.id.pBar).image(provider.getPhotoUrl(), options);

        }

        // The name is joined, then line breaks are removed and the ends trimmed. For example,
        // first name "A\n" and last name "B" become "A B".
        String name = provider.getFirstName() + " " + provider.getLastName();
        providerNameText.setText(name.replaceAll("\n", "").replaceAll("\r", "").trim());
        taxiModelText.setText(provider.getCarModel());
        taxiNumberText.setText(provider.getCarNumber());
        // The rating is passed to RatingFormatter as a float.
        rateText.setText(RatingFormatter.format((float) provider.getRating()));
    }

    /**
     * Change Payment Mode
     *
     * @param mode : type of payment
     */
    private void changePaymentMode(int mode) {
        // When offline, only a toast is shown; nothing is sent and the selection stays as it was.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);

        } else {
            AppUtils.showProgress(activity, getString(R.string.text_changing_payment_mode), true, null);
            UrlConfig urlConfig = new UrlConfig(activity);
            requestParams = new HashMap<>();
            requestParams.put("url", urlConfig.paymentType);
            requestParams.put("id", String.valueOf(activity.session.getUserId()));
            requestParams.put("token", String.valueOf(activity.session.getSessionToken()));
            requestParams.put("request_id", String.valueOf(activity.session.getRequestId()));
            // The mode values come from onClick: card 0, cash 1, voucher 2. The session's payment
            // type is not changed here; the type 30 reply stores it.
            requestParams.put("cash_or_card", String.valueOf(mode));
            // Remembered so the type 30 reply knows which mode to show and store. A second tap
            // before the reply overwrites it.
            pendingPaymentMode = mode;

            tripQueue.add(new ApiRequest(Method.POST, requestParams, 30, this, this));
        }
    }

    /**
     * Set the markers for the Map
     *
     * @param latLng client lat and long info
     */
    private void initMapMarkers(LatLng latLng) {

        // Markers are placed in this order: client, provider (only when a provider is known),
        // pickup from the session, and destination (only when both its coordinates are non-zero).
        // Each one waits on a ready map and a visible fragment.
        updateClientMarker(latLng);

        if (provider != null) {
            updateDriverMarker(new LatLng(provider.getLatitude(), provider.getLongitude()), provider.getBearing(), provider.getTypeId());
        }
        updateOriginMarker(session.getLocation());
        if (session.getDestinationLatLng() != null && session.getDestinationLatLng().latitude != 0 && session.getDestinationLatLng().longitude != 0) {
            updateDestinationMarker(session.getDestinationLatLng());
        }

        // fitCameraToMarkers reads the visible region of the map, so it runs again once the map
        // reports that it has loaded.
        if (map != null) {
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    fitCameraToMarkers();
                }
            });
        }
    }

    /**
     * Validates a promo code for the current location
     *
     * @param code promocode if any
     */
    private void applyPromoCode(String code) {

        // When offline, nothing is sent. Otherwise a cancelable progress dialog stays up until the
        // type 70 reply or onErrorResponse dismisses it.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
        } else {
            AppUtils.showProgressWithCancel(activity, getString(R.string.text_apply_promo), true, null);

            requestParams = new HashMap<>();

            UrlConfig urlConfig = new UrlConfig(activity);
            requestParams.put("url", urlConfig.applyPromoValid);

            requestParams.put("token", activity.session.getSessionToken());
            requestParams.put("id", activity.session.getUserId());
            requestParams.put("promo_code", code);
            // The code is checked for the client marker's position, or the pickup point before
            // the marker exists.
            LatLng checkedAt = clientMarker != null ? clientMarker.getPosition() : activity.session.getLocation();
            requestParams.put("latitude", String.valueOf(checkedAt.latitude));
            requestParams.put("longitude", String.valueOf(checkedAt.longitude));

            tripQueue.add(new ApiRequest(Method.POST, requestParams, 70, this, this));

        }
    }

    /**
     * Update the client location marker with the latest location reported
     *
     * @param position position latitude, longitude info
     */
    private void updateClientMarker(LatLng position) {
        // A null position, a map that is not ready or a fragment that is not visible skips the
        // update entirely.
        if (position != null && map != null) {
            if (!isVisible()) {
                return;
            }
            if (clientMarker == null) {
                MarkerOptions clientMarkerOption = new MarkerOptions();
                clientMarkerOption.position(position);
                // The client marker is created hidden. Only the status 5 branch of the poll reply
                // makes it visible.
                clientMarkerOption.visible(false);
                clientMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_client_org));
                clientMarkerOption.title(getString(R.string.text_my_location));
                clientMarker = map.addMarker(clientMarkerOption);

            } else {
                clientMarker.setPosition(position);
            }

            // The camera is refit after both creation and moves, unlike updateDestinationMarker.
            fitCameraToMarkers();

        }
    }

    /**
     * Shows the status notification when status is changed
     *
     * @param text is a text to be displayed
     */
    private void showStatusNotification(String text) {

        // Vibrates only when neither vibration nor notifications are disabled in the session.
        // Callers in onResponse also call vibrate themselves before this.
        if (!session.isVibrationDisabled() && !session.isNotificationDisabled())
            vibrate();

        // The payment line is refreshed with each status notice, so a payment change stored in the
        // session shows up here.
        updatePaymentDisplay();

        // Swaps the activity's notification icon to the arrived variant. The popup is shown only
        // while the fragment is attached.
        activity.setNotificationIcon(R.drawable.notification_box_arrived);
        if (isAdded()) {
            AppUtils.showNotificationPopup(text, activity);
        }
    }

    /**
     * Updates the origin marker with the latest target position
     *
     * @param position to be set on to the origin marker
     */
    private void updateOriginMarker(LatLng position) {
        // The pickup marker uses the same pin_client_org icon as the client marker but is visible
        // from the start. The status 5 branches hide it.
        if (position != null && map != null) {
            if (!isVisible()) {
                return;
            }
            if (originMarker == null) {
                MarkerOptions originMarkerOption = new MarkerOptions();
                originMarkerOption.position(position);
                originMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_client_org));
                originMarkerOption.title(getString(R.string.text_origin_pin_title));
                originMarker = map.addMarker(originMarkerOption);
            } else {
                originMarker.setPosition(position);
            }
            fitCameraToMarkers();
        }
    }

    /**
     * Loads the path of the trip for the given request
     *
     * @param requestId id of the current request
     */
    private void fetchTrip(String requestId) {
        // Loads the full path of the trip. The type 22 reply parses it into routePoints and draws
        // it. The progress dialog here can't be cancelled and is dismissed by that reply or by
        // onErrorResponse.
        AppUtils.showProgress(activity, getString(R.string.progress_loading), false, null);
        UrlConfig urlConfig = new UrlConfig(activity);
        // The id and token come from fresh UserSession instances, while the request id is passed
        // in.
        String requestUrl = urlConfig.requestPath + "id=" + new UserSession(activity).getUserId() + "&token="
                + new UserSession(activity).getSessionToken() + "&request_id=" + requestId;
        requestParams = new HashMap<>();
        requestParams.put("url", requestUrl);
        tripQueue.add(new ApiRequest(Method.GET, requestParams, 22, this, this));

    }

    /**
     * Updates the destination marker position with the latest position info
     *
     * @param position refers to destination point
     */
    private void updateDestinationMarker(LatLng position) {
        // Unlike the client and pickup marker methods, this does not refit the camera. A hidden
        // fragment drops the position.
        if (position != null && map != null) {
            if (!isVisible()) {
                return;
            }
            if (destinationMarker == null) {
                MarkerOptions destinationMarkerOption = new MarkerOptions();
                destinationMarkerOption.position(position);
                destinationMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_client_destination));
                destinationMarkerOption.title(getString(R.string.text_destination_pin_title));
                destinationMarker = map.addMarker(destinationMarkerOption);
            } else {
                destinationMarker.setPosition(position);
            }
        }
    }

    /**
     * Cancels the service after getting reason for cancellation
     *
     * @param reason for the cancellation
     */

    private void cancelRequest(String reason) {
        // When offline, only a toast is shown. The type 13 reply clears the request from the
        // session, stops both timers and restarts MainDrawerActivity.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
        } else {
            AppUtils.showProgress(activity, getString(R.string.text_canceling_request), true, null);

            requestParams = new HashMap<>();
            UrlConfig urlConfig = new UrlConfig(activity);
            requestParams.put("url", urlConfig.cancelRequest);
            requestParams.put("id", String.valueOf(activity.session.getUserId()));
            requestParams.put("token", String.valueOf(activity.session.getSessionToken()));
            requestParams.put("request_id", String.valueOf(activity.session.getRequestId()));
            requestParams.put("reason_cancellation", String.valueOf(reason));
            // The reason is sent as given, including an empty string when no reason was asked for.
            tripQueue.add(new ApiRequest(Method.POST, requestParams, 13, this, this));
        }
    }

    /**
     * Shows the emergency button only when the feature is enabled
     */
    private void updateEmergencyButton() {
        // The click on this button reaches onClick, which opens showEmergencyDialog.
        emergencyButton.setVisibility(
                session.isEmergencyContactEnabled()
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    /**
     * Animate the camera to the location being received
     *
     * @param latLng refers to the target position
     */
    private void animateCameraTo(LatLng latLng) {
        // Keeps the current zoom and only changes the centre. Its one caller, myLocationButton,
        // checks currentLocation first.
        CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
        map.animateCamera(update);
    }

    /**
     * Asks for confirmation before cancelling, showing the cancellation charge
     */
    public void showCancelConfirmation() {
        // Only shown while attached. The message is cancel_with_charge formatted with the
        // session's cancellation fee.
        if (isAdded()) {
            AlertDialog.Builder alertDialog;
            // On API 21 and later the Material light alert theme is used; below it, the default
            // dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialog = new AlertDialog.Builder(getContext());
            }

            String message = String.format(
                    activity.getString(R.string.cancel_with_charge),
                    session.getCancellationFee()
            );

            alertDialog.setTitle(activity.getString(R.string.text_cancel_this_request))
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (isAdded()) {
                                // A reason is asked for when the session's flag equals 1.
                                // Otherwise the request is cancelled with whatever reason is
                                // already held, or an empty string.
                                if (session.getCancelReasonRequired() == 1) {
                                    showCancelDialog();
                                } else {
                                    String cancelReason =
                                            mCancelReason != null
                                                    ? String.valueOf(mCancelReason)
                                                    : "";
                                    cancelRequest(cancelReason);
                                }
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Asks the user to type in a reason for the cancellation
     */

    private void showCancelDialog() {

        // Needs a context. Each call builds a new dialog with its own EditText.
        if (getContext() != null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);

            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            builder.setTitle(getString(R.string.text_cancelation_title));
            builder.setMessage(getString(R.string.text_cancelation_title_hint));


            final EditText text = new EditText(getContext());
            text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The reason is capped at 200 characters as it is typed.
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            builder.setView(text);
            // Cleared before the dialog shows, so a reason from an earlier dialog isn't reused.
            mCancelReason = "";

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (isAdded()) {
                        mCancelReason = text.getText().toString();
                        // An empty reason shows a toast and opens a new dialog. The user is asked
                        // again until they type something or press no.
                        if (mCancelReason.length() > 0) {

                            if (getActivity() != null) {

                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    // toggleSoftInput flips the keyboard state. This undoes the
                                    // forced toggle made when the dialog was shown.
                                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                }
                            }
                            String cancelReason = mCancelReason != null ? String.valueOf(mCancelReason) : "";
                            cancelRequest(
                                    cancelReason

                            );

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.text_cancelation_reason_missing, Toast.LENGTH_LONG).show();
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                            }
                            // Calling this again builds a new dialog; the one just closed by the
                            // button is not reused.
                            showCancelDialog();
                        }
                    }

                }
            });
            // No closes the dialog and toggles the keyboard back. Nothing is sent.
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (isAdded()) {
                        dialog.cancel();
                        if (getActivity() != null) {

                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        }
                    }
                }
            });
            // Forcing the keyboard right after show lets the user type the reason without tapping
            // the field first.
            builder.show();
            if (getActivity() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }

    /**
     * Add a new destination when the booking needs to be modified
     *
     * @param latLng refers to the destination latitude, longitude info
     */
    private void addDestination(LatLng latLng) {
        // When offline, only a toast is shown. A null point sends nothing and shows no progress.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
        } else {
            if (latLng != null) {
                AppUtils.showProgress(activity, getString(R.string.text_adding_dest), true, null);
                requestParams = new HashMap<>();
                UrlConfig urlConfig = new UrlConfig(activity);
                requestParams.put("url", urlConfig.setDestination);

                requestParams.put("id", String.valueOf(activity.session.getUserId()));
                requestParams.put("token", String.valueOf(activity.session.getSessionToken()));
                requestParams.put("request_id", String.valueOf(activity.session.getRequestId()));
                requestParams.put("dest_lat", String.valueOf(latLng.latitude));
                requestParams.put("dest_long", String.valueOf(latLng.longitude));
                // The address sent is the text of the shared destination field, so it is whatever
                // onActivityResult or the user last put there.
                requestParams.put("dest_address", destinationInput.getText().toString());
                tripQueue.add(new ApiRequest(Method.POST, requestParams, 37, this, this));
            }
        }
    }

    /**
     * Applies the validated promo code to the current request
     */
    private void applyEnteredPromo() {
        // Second step of the promo flow, run after a successful type 70 check. The trimmed code is
        // sent without coordinates, and the reply is type 39.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
        } else {
            AppUtils.showProgressWithCancel(activity, getString(R.string.text_apply_promo), true, null);

            // A local map is used here instead of the shared requestParams field.
            HashMap<String, String> params = new HashMap<>();
            UrlConfig urlConfig = new UrlConfig(activity);
            params.put("url", urlConfig.applyPromo);
            params.put("token", activity.session.getSessionToken());
            params.put("id", activity.session.getUserId());
            params.put("promo_code", enteredPromoCode.trim());
            tripQueue.add(new ApiRequest(Method.POST, params, 39, this, this));

        }
    }

    /**
     * Show payment Mode used during the service
     */
    private void updatePaymentDisplay() {
        // Mode 0 shows the stored card, or a generic card label when the session holds no cards.
        // Modes 2 and 3 show the card icon with their own texts. Any other value shows cash.
        int paymentType = session.getPaymentMode();

        if (paymentType == 0) {
            if (session.getCardCount() > 0) {
                String brand = session.getCardType();
                paymentFormText.setText(String.format("**** **** **** %s", session.getCardLastFour()));
                // With no brand stored, the masked last four digits are shown, but the brand image
                // is left as it was.
                if (brand == null) {
                    return;
                }

                // Brands are matched ignoring case, and both spaced and unspaced spellings are
                // accepted. An unknown brand keeps the masked number and the previous image.
                if (brand.equalsIgnoreCase("VISA")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_visa);
                } else if (brand.equalsIgnoreCase("DISCOVER")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_discover);
                } else if (brand.equalsIgnoreCase("MASTER CARD") || brand.equalsIgnoreCase("MASTERCARD")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_mastercard);
                } else if (brand.equalsIgnoreCase("DINERS CLUB") || brand.equalsIgnoreCase("DINERSCLUB")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_diners);
                    // For Diners Club, non-digits are removed from the stored last four; for
                    // example, "12-34" becomes "1234".
                    paymentFormText.setText(String.format("**** **** **** %s", session.getCardLastFour().replaceAll("\\D+", "")));
                } else if (brand.equalsIgnoreCase("JCB")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_jcb);
                } else if (brand.equalsIgnoreCase("AMERICAN EXPRESS") || brand.equalsIgnoreCase("AMERICANEXPRESS") || brand.equalsIgnoreCase("AMEX")) {
                    cardBrandImage.setImageResource(R.drawable.ub__creditcard_amex);
                    paymentFormText.setText(String.format("**** **** **** %s", session.getCardLastFour()));
                }
            } else {
                cardBrandImage.setImageResource(R.drawable.card);
                paymentFormText.setText(getResources().getString(R.string.text_default_card));
            }

        } else if (paymentType == 2) {
            cardBrandImage.setImageResource(R.drawable.card);
            paymentFormText.setText(getResources().getString(R.string.text_carto_payment_trip));
        } else if (paymentType == 3) {
            cardBrandImage.setImageResource(R.drawable.card);
            paymentFormText.setText(getResources().getString(R.string.text_machine_payment_trip));
        } else {
            cardBrandImage.setImageResource(R.drawable.cash);
            paymentFormText.setText(getResources().getString(R.string.text_cash_payment_trip));
        }

    }

    private void vibrate() {
        // Vibrates for 500 ms. Nothing happens without an activity or when there is no vibrator
        // service.
        if (activity == null) {

        } else {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(500);
            }
        }
    }

    private void initMap() {

        // Asks for a map only when none is held. onDestroyView sets map to null, so the onResume
        // after a new view asks again.
        if(map==null) {
            MapView mapFragment = rootView.findViewById(R.id.maptrip);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    // The built-in location button, zoom controls, compass, toolbar and
                    // my-location layer are off. myLocationButton centres the camera on the device
                    // through animateCameraTo instead.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.setMyLocationEnabled(false);

                    // Returning true consumes the tap. The info window is opened here, and the
                    // map's default move of the camera to the marker does not happen.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            marker.showInfoWindow();

                            return true;
                        }
                    });
                    // A location fix that came before the map places its markers now, and the
                    // route is asked for at once.
                    if (lastKnownLatLng != null) initMapMarkers(lastKnownLatLng);
                    // Sends a route request as soon as the map is ready. The request goes out only
                    // if the needed markers already exist.
                    refreshDriverMarker();

                }
            });
        }


    }

    /*
     * Moves the camera so that the relevant markers are visible.
     * While heading to the destination or while the provider is on the way the camera follows the provider,
     * otherwise it fits all the markers.
     */
    private void fitCameraToMarkers() {

        // Any exception while reading the projection or the markers is caught and printed, so a
        // failed camera step does not propagate to marker updates.
        try {
            CameraUpdate update;
            if (isAdded() && getActivity() != null) {

                // With all four markers, each follow mode jumps to the provider at zoom 15, unless
                // the camera is already at zoom 15 or more and shows both the provider and the
                // leg's end. For example, at zoom 16 with both on screen nothing moves; at zoom 13
                // the camera centres on the provider at 15.
                if (clientMarker != null && providerMarker != null && destinationMarker != null && originMarker != null && map != null) {

                    final LatLngBounds curScreen = map.getProjection().getVisibleRegion().latLngBounds;
                    LatLngBounds.Builder builder1 = new LatLngBounds.Builder();

                    if (toDestination) {
                        if (!(map.getCameraPosition().zoom < 15) && curScreen.contains(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude))
                                && curScreen.contains(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude)))
                            return;
                        update = CameraUpdateFactory.newLatLngZoom(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude), 15);
                    } else if (providerOnWay) {
                        if (!(map.getCameraPosition().zoom < 15) && curScreen.contains(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude))
                                && curScreen.contains(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude)))
                            return;
                        update = CameraUpdateFactory.newLatLngZoom(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude), 15);
                    } else {
                        // With neither follow flag set, the camera stays put only at zoom 15 or
                        // more with all four markers on screen. Otherwise it fits all four.
                        if (!(map.getCameraPosition().zoom < 15) && curScreen.contains(new LatLng(clientMarker.getPosition().latitude, clientMarker.getPosition().longitude))
                                && curScreen.contains(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude))
                                && curScreen.contains(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude))
                                && curScreen.contains(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude)))
                            return;
                        builder1.include(new LatLng(clientMarker.getPosition().latitude, clientMarker.getPosition().longitude));
                        builder1.include(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude));
                        builder1.include(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude));
                        builder1.include(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude));
                        // Fits the four points with 30 px of padding.
                        update = CameraUpdateFactory.newLatLngBounds(builder1.build(), 30);
                    }
                    moveCamera(update);
                } else if (isAdded() && getActivity() != null && clientMarker != null && providerMarker != null && map != null) {


                    // With only the client and provider markers, the fit to both happens once.
                    // Later calls with a marker off screen do nothing, because
                    // initialCameraPending is false by then.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(clientMarker.getPosition().latitude, clientMarker.getPosition().longitude));
                    builder.include(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude));
                    LatLngBounds bounds = builder.build();
                    LatLngBounds curScreen = map.getProjection().getVisibleRegion().latLngBounds;
                    if (map.getCameraPosition().zoom < 15 || !curScreen.contains(new LatLng(clientMarker.getPosition().latitude, clientMarker.getPosition().longitude)) ||
                            !curScreen.contains(new LatLng(providerMarker.getPosition().latitude, providerMarker.getPosition().longitude))) {
                        try {
                            if (initialCameraPending) {

                                // Fits both points with 15 px of padding.
                                moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
                                initialCameraPending = false;
                            }


                        } catch (Exception e) {
                            Log.e(AppConstants.TAG, e.getMessage());
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Requests the route and the time remaining from the provider
     * to the pickup point, or to the destination once heading there
     */
    private void refreshDriverMarker() {
        // MapRefreshTask calls this from the timer thread. Marker positions are read and the
        // request is built on the UI thread instead.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a provider marker, or the marker of the leg's end, there is no route
                    // to ask for. Otherwise toDestination picks the pickup leg or the destination
                    // leg.
                    if (providerMarker != null)
                        if (!toDestination && originMarker != null)
                            requestRoute(providerMarker.getPosition(), originMarker.getPosition());
                        else if (toDestination && destinationMarker != null)
                            requestRoute(providerMarker.getPosition(), destinationMarker.getPosition());
                }
            });
        }
    }

    /**
     * Any running timer is cancelled first, so calls from both onCreateView and onResume leave a
     * single timer.
     */
    private void startMapRefresh() {
        stopMapRefresh();
        mapRefreshing = true;

        mapTimer = new Timer();
        // The first tick comes at once; later ticks come every 30 * 2000 = 60000 ms, that is, once
        // a minute.
        mapTimer.scheduleAtFixedRate(new MapRefreshTask(), 0, 30 * 2000);
    }

    private void stopMapRefresh() {

        mapRefreshing = false;
        if (mapTimer != null) {
            mapTimer.cancel();
            mapTimer = null;
        }
        tripState = 11;

    }

    /*
     * Polls the status of the booking every 3 seconds while a request is active
     */
    private void startPolling() {
        // Cancelled and recreated like the route timer, so repeated calls leave one timer.
        stopPolling();
        // The timer starts only when the session's request id is not -1. Otherwise polling stays
        // false from stopPolling.
        if (activity.session.getRequestId() != -1) {
            polling = true;

            pollTimer = new Timer();
            // The first tick comes at once, then one every 3000 ms. Each tick still depends on the
            // polling flag.
            pollTimer.scheduleAtFixedRate(new StatusPollTask(), 0, 1000 * 3);
        }
    }

    private void stopPolling() {
        // Clearing the flag as well as the timer keeps a tick already running from sending a
        // request.
        polling = false;
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Called from StatusPollTask's timer thread and from onCreateView. The request is built and
     * queued on the UI thread.
     */
    private void fetchProviderStatus() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    HashMap<String, String> params = new HashMap<>();
                    UrlConfig urlConfig = new UrlConfig(activity);

                    // The id and token come from fresh UserSession instances, while the request id
                    // comes from activity.session. Reply type 9 is handled in onResponse.
                    params.put("url", urlConfig.request + "id=" + new UserSession(activity).getUserId() + "&token="
                            + new UserSession(activity).getSessionToken() + "&request_id=" + String.valueOf(activity.session.getRequestId()));

                    // The reply comes back as type 9 in onResponse, or to onErrorResponse, which
                    // re-arms polling.
                    tripQueue.add(new ApiRequest(Method.GET, params, 9, TripFragment.this, TripFragment.this));

                }
            });
        }
    }

    private void showTripCancelledDialog() {
        // Only shown while attached. The dialog has no title and one button.
        if (isAdded()) {
            AlertDialog.Builder alert;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alert = new AlertDialog.Builder(getContext());
            }
            String message = activity.getResources().getString(R.string.request_cancel_message);
            alert.setTitle(null)
                    .setMessage(
                            message
                    ).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isAdded()) {
                        // Returns to the map screen. Status 484 in the poll reply uses
                        // showMapFragment(0) instead.
                        activity.showMapFragment(-1);


                    }
                }
            }).show();
        }
    }

    /**
     * Draws the path from the type 22 reply as a 15 px geodesic line.
     */
    private void drawRoute() {
        routeOptions = new PolylineOptions();
        routeOptions.addAll(routePoints);
        routeOptions.width(15f);
        routeOptions.geodesic(true);
        // The line uses color_transparent, while the type 29 route line drawn later uses blue or
        // light yellow.
        routeOptions.color(getResources().getColor(R.color.color_transparent));

        // The line is added only while the map exists and the fragment is visible. Its Polyline is
        // not kept in a field.
        if (map != null && isVisible())

            map.addPolyline(routeOptions);
        // The points are dropped even when nothing was drawn, so the next parse starts from an
        // empty list.
        routePoints.clear();
    }

    private void registerCardReceiver() {
        // Unregisters an earlier receiver first, so repeated onResume calls don't register twice.
        unregisterCardReceiver();
        IntentFilter intentFilter = new IntentFilter("card_change_receiver");
        cardChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        if (getActivity() != null) {
            // Registered on the activity for action "card_change_receiver"; the receiver's
            // onReceive has no body.
            getActivity().registerReceiver(cardChangeReceiver, intentFilter);
        }
    }

    private void unregisterCardReceiver() {
        // Unregistering needs the activity; when there is none, the receiver stays registered.
        if (cardChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(cardChangeReceiver);
        }
    }

    /**
     * Runs only while attached. A missing session is created from the activity first.
     */
    private void openPlacesSearch() {
        if (isAdded()) {
            if (session == null && activity != null)
                session = new UserSession(activity);

            if (session != null) {
                // Stores where the search should centre: the client marker's position, else the
                // first location fix, else the session's pickup location.
                session.setCurrentLatLng(clientMarker != null ? clientMarker.getPosition() : lastKnownLatLng != null ? lastKnownLatLng : session.getLocation());
                if (getContext() != null && getActivity() != null) {
                    // Type 1 is passed to PlacesActivity as an extra.
                    Intent intent = new Intent(getContext(), PlacesActivity.class);
                    intent.putExtra("type", 1);
                    // The result comes back in onActivityResult, under request code 321.
                    startActivityForResult(intent, 321);
                }
            }
        }
    }

    /**
     * Asks for confirmation before sending the emergency SMS
     */
    private void showEmergencyDialog() {

        // Yes sends the emergency request at once. There is no further confirmation.
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(getContext());
        }

        dialog.setTitle(getString(R.string.text_emergency_button_title));
        dialog.setMessage(getString(R.string.text_emergency_button_message));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmergencySms();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The dialog is not shown while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * To send the request to the server for SMS Emergency
     */
    private void sendEmergencySms() {
        // Seven pieces are joined in order: base URL, path, user id, token label, token,
        // request label and request id.
        String stringUrl = String.format("%s%s%s%s%s%s%s",
                new UrlConfig(activity).baseUrl,
                "emergency_sms?user_id=",
                session.getUserId(),
                "&token=",
                session.getSessionToken(),
                "&request_id=",
                session.getRequestId()
        );


        // When offline, a toast is shown and nothing is queued.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("url", stringUrl);
        // Type 84 matches none of onResponse's branches. A failure reaches onErrorResponse, which
        // dismisses progress and re-arms polling.
        tripQueue.add(new ApiRequest(Method.POST, params, 84, this, this));
    }

    @Override
    public void onLocationConnected(Bundle bundle) {

    }

    @Override
    public void onLocationUpdated(LatLng latLng) {
        // The client location is followed only while heading to the destination after the trip
        // path was requested; at other times updates are ignored.
        if (toDestination && routeLoaded) {
            // The first update seeds currentLocation from the fused client's last fix. If either
            // location permission is missing, both are requested with code 79 and this update is
            // dropped.
            if (currentLocation == null) {

                if (getContext() != null && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            79);
                    return;
                }

                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location locLatest = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if (locLatest != null) {
                        currentLocation = locLatest;
                    }
                }
            }

            // Later updates overwrite the coordinates of currentLocation in place and move the
            // client marker. The marker method refits the camera.
            if (latLng != null && currentLocation != null) {
                currentLocation.setLatitude(latLng.latitude);
                currentLocation.setLongitude(latLng.longitude);
                updateClientMarker(latLng);
            }
        }
    }

    @Override
    public void onLastLocationReceived(Location location) {

    }

    @Override
    public void onLocationReceived(Location location) {

    }

    /**
     * Request permissions to make a call and access the location
     */
    void requestCallAndLocationPermissions() {
        // When any of the three permissions is missing, all three are requested together with code
        // 80. Nothing is asked when all are granted or when there is no context or activity.
        if (getContext() != null && getActivity() != null && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    80);
        }
    }

    /**
     * Pop-up interface to enter the promo code to be applied
     */

    public void showPromoDialog() {

        // Needs a context. Each call builds a new dialog with its own input.
        if (getContext() != null) {
            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);

            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            builder.setTitle(getString(R.string.text_promo_code));
            builder.setMessage(getString(R.string.text_promo_code_message));


            final EditText input = new EditText(getContext());
            input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The input length is capped at AppConstants.PROMO_CODE_MAX_LENGTH.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConstants.PROMO_CODE_MAX_LENGTH)});
            builder.setView(input);
            // The code the server last reported, or the one last validated, is prefilled so it can
            // be edited.
            if (appliedPromoCode != null && !appliedPromoCode.equals("")) {
                input.setText(appliedPromoCode);

            }
            // Reset on every opening, so btnAddCode sees an empty code until yes is pressed with
            // text.
            enteredPromoCode = "";

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (isAdded()) {
                        enteredPromoCode = input.getText().toString();
                        // Yes with empty text does nothing. Otherwise the trimmed code goes to the
                        // type 70 check.
                        if (enteredPromoCode.length() != 0) {
                            applyPromoCode(enteredPromoCode.trim());
                        }
                    }

                }
            });
            // No closes the dialog and toggles the keyboard back.
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (isAdded()) {
                        dialog.cancel();
                        if (getActivity() != null) {

                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        }
                    }
                }
            });
            // The keyboard is forced open right after the dialog is shown.
            builder.show();
            if (getActivity() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is set. The status list views are looked up here,
        // and updateStatusIcons depends on them.
        super.onActivityCreated(savedInstanceState);
        updatePaymentDisplay();

        // Location updates from this helper come to onLocationUpdated. The helper is connected
        // only after the listener and adapter are set.
        LocationHelper locationHelper = new LocationHelper(activity, activity);
        locationHelper.setListener(this);
        PlaceAutocompleteAdapter mAutoCompleteTextAdapter = new PlaceAutocompleteAdapter(activity,
                R.layout.autocomplete_list_text);
        // The shared destination field of the activity is emptied and given place suggestions.
        destinationInput.setText("");
        destinationInput.setAdapter(mAutoCompleteTextAdapter);
        locationHelper.connect();

        LayoutInflater inflater = LayoutInflater.from(activity);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.popup_notification_window, null);
        MyFontTextView popupText = layout.findViewById(R.id.tvPopupMsg);

        // tripPopup wraps its content. Tapping it, or the activity's notification button, reaches
        // onClick, which dispatches by view id.
        tripPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOnClickListener(this);
        activity.notificationButton.setOnClickListener(this);
        RelativeLayout statusLayout = (RelativeLayout) inflater.inflate(R.layout.popup_notification_status_window, null);

        jobAcceptedText = rootView.findViewById(R.id.tvJobAccepted);
        providerStartedText = rootView.findViewById(R.id.tvProviderStarted);
        providerArrivedText = rootView.findViewById(R.id.tvProviderArrvied);
        tripStartedText = rootView.findViewById(R.id.tvTripStarted);
        MyFontTextView tripCompletedText = rootView.findViewById(R.id.tvTripCompleted);

        jobAcceptedIcon = rootView.findViewById(R.id.ivJobAccepted);
        providerStartedIcon = rootView.findViewById(R.id.ivProviderStarted);
        providerArrivedIcon = rootView.findViewById(R.id.ivProviderArrvied);
        tripStartedIcon = rootView.findViewById(R.id.ivTripStarted);
        ImageView tripCompletedIcon = rootView.findViewById(R.id.ivTripCompleted);
        statusPopup = new PopupWindow(statusLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the status popup. PopupWindow needs a background drawable for
        // that on older platform versions.
        statusPopup.setBackgroundDrawable(new BitmapDrawable());
        statusPopup.setOutsideTouchable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place search started with code 321 is handled, and only when it returns
        // RESULT_OK with data.
        if (requestCode == 321 && resultCode == Activity.RESULT_OK && data != null) {
            String address1 = data.getStringExtra("address");
            // An address longer than one character fills the destination field. That text is what
            // addDestination sends.
            if (address1.length() > 1) {
                destinationInput.setText(address1);
            }
            String placeId = data.getStringExtra("place_id");
            // A place id longer than one character relabels the button and sets the destination.
            // The point is stored in the session, marked on the map and sent to the server.
            if (placeId.length() > 1) {
                insertDestinationButton.setText(getString(R.string.text_change_destine));

                // The single & evaluates both sides. Coordinates are used directly only when both
                // are non-zero; a zero in either leads to a lookup by place id.
                if (data.getDoubleExtra("latitude", 0) != 0 & data.getDoubleExtra("longitude", 0) != 0) {
                    LatLng destination = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                    session.setDestinationLatLng(destination);
                    updateDestinationMarker(destination);
                    addDestination(destination);
                } else {
                    // The lookup runs asynchronously. A failed or empty result leaves the
                    // destination unchanged.
                    Places.getGeoDataClient(getContext()).getPlaceById(placeId).addOnCompleteListener(new OnCompleteListener<PlaceBufferResponse>() {
                        @Override
                        public void onComplete(Task<PlaceBufferResponse> places) {
                            if (places.isSuccessful() && places.getResult().getCount() > 0) {
                                LatLng destination = places.getResult().get(0).getLatLng();
                                session.setDestinationLatLng(destination);
                                updateDestinationMarker(destination);
                                addDestination(destination);

                            }
                            // The buffer is released whether or not the lookup found the place.
                            if (places.isSuccessful()) places.getResult().release();
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single click handler for all views wired to this fragment, dispatched by view id. Most
        // cases act only while attached.
        switch (v.getId()) {
            // Closing the notification popup resets the activity's icon to the plain box.
            case R.id.cancelPopup:
                if (isAdded()) {
                    activity.setNotificationIcon(R.drawable.notification_box);
                    AppUtils.removeNotificationPopup();
                }
                break;
            case R.id.btnActionNotification:
                if (isAdded()) {
                    // Toggles the notification panel. While the panel shows, the arrived icon is
                    // set and myLocationButton is hidden but keeps its space.
                    if (notificationPopupLayout.getVisibility() == View.VISIBLE) {
                        notificationLine.setVisibility(View.GONE);
                        notificationPopupLayout.setVisibility(View.GONE);
                        activity.setNotificationIcon(R.drawable.notification_box);
                        myLocationButton.setVisibility(View.VISIBLE);
                    } else {
                        notificationLine.setVisibility(View.VISIBLE);
                        notificationPopupLayout.setVisibility(View.VISIBLE);
                        activity.setNotificationIcon(R.drawable.notification_box_arrived);
                        myLocationButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Only empties the field. The destination marker and the server's destination stay as
            // they were.
            case R.id.imgClearDst:
                if (isAdded()) {
                    destinationInput.setText("");
                }
                break;

            // Returns early without a provider. A permission request or toast is only shown when
            // there is an activity.
            case R.id.btnZap:
                if (!isAdded() || provider == null) {
                    return;
                }
                String phoneNumber = provider.getPhone();
                // The messaging link needs a phone number and, as for calls, the CALL_PHONE
                // permission. Without that permission all three permissions are requested; with it
                // but no number, a toast says the number wasn't found.
                if (getActivity() != null && !TextUtils.isEmpty(phoneNumber) && AppUtils.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                    String hello = getString(R.string.hello);
                    Intent whatsApp = new Intent(Intent.ACTION_VIEW);
                    // The number and the hello text are appended to the link as given.
                    whatsApp.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + hello));
                    startActivity(whatsApp);
                } else {
                    if (getActivity() != null && !AppUtils.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                        requestCallAndLocationPermissions();
                    } else if (getActivity() != null) {
                        Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_number_not_found), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                break;
            // Direct call: needs a number and CALL_PHONE, with the same fallbacks as the messaging
            // button.
            case R.id.btnCall:
                if (!isAdded() || provider == null) {
                    return;
                }
                phoneNumber = provider.getPhone();

                // ACTION_CALL dials at once rather than opening the dialer.
                if (getActivity() != null && !TextUtils.isEmpty(phoneNumber) && AppUtils.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                } else {
                    if (getActivity() != null && !AppUtils.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                        requestCallAndLocationPermissions();
                    } else if (getActivity() != null) {
                        Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_number_not_found), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case R.id.btnAddCode:

                if (isAdded()) {
                    // Re-sends the code held from the dialog to the type 70 check. With no code
                    // held, only the button label is reset.
                    if (enteredPromoCode.length() != 0) {
                        applyPromoCode(enteredPromoCode.trim());
                    } else {
                        promoButton.setText(getString(R.string.text_insert_promo_code));

                    }
                }

                break;
            // Goes through the confirmation, which may then ask for a reason.
            case R.id.btnCancelTrip:
                if (isAdded()) {
                    showCancelConfirmation();
                }
                break;
            case R.id.btInsertDestination:
                if (isAdded()) {
                    openPlacesSearch();
                }
                break;
            // Each payment layout sends its mode: cash 1, card 0, voucher 2.
            case R.id.layoutCash:
                if (isAdded()) {
                    changePaymentMode(1);
                }
                break;
            case R.id.layoutCard:
                if (isAdded()) {
                    changePaymentMode(0);
                }
                break;
            case R.id.layoutVoucher:
                if (isAdded()) {
                    changePaymentMode(2);
                }
                break;
            // Opens the promo dialog; the check starts only from its yes button.
            case R.id.CodePromotional:

                if (isAdded()) {
                    showPromoDialog();
                }

                break;
            case R.id.tvOkCancelation:
                if (isAdded()) {
                    // Sends the cancellation only with a non-empty reason. The keyboard is toggled
                    // and mCancelDialog dismissed first.
                    if (mCancelReason.length() > 0) {

                        if (getActivity() != null) {

                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        }
                        if (mCancelDialog != null && mCancelDialog.isShowing()) {
                            mCancelDialog.dismiss();
                        }
                        String cancelReason =
                                mCancelReason != null
                                        ? String.valueOf(mCancelReason)
                                        : "";
                        cancelRequest(cancelReason);
                    } else {
                        if (getActivity() != null) {
                            Context context = this.getActivity().getBaseContext();
                            Toast.makeText(context, R.string.text_cancelation_reason_missing, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Dismisses mCancelDialog without cancelling the ride.
            case R.id.tvCancelCancelation:
                if (isAdded()) {
                    if (getActivity() != null) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                    if (mCancelDialog != null && mCancelDialog.isShowing()) {
                        mCancelDialog.dismiss();
                    }
                }
                break;
            // Runs even when detached; showEmergencyDialog checks only that the activity is not
            // finishing.
            case R.id.fabCallEmergencyContacts:
                showEmergencyDialog();
                break;
            default:

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up everything that outlives the view: the wake lock, a location client, the
        // provider, the status receiver and the request queue.
        super.onCreate(savedInstanceState);

        // Kept for mapView.onCreate in onCreateView.
        this.savedInstanceState = savedInstanceState;

        largeTextSize = 15;
        smallTextSize = 10;
        // A new instance starts with the state counter at 0 and no status notified.
        tripState = 0;
        tripStartedNotified = false;
        providerArrivedNotified = false;
        providerStartedNotified = false;
        jobAcceptedNotified = false;

        if (getActivity() != null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

            if (pm != null) {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright. The timeout of 20 * 60 *
                // 1000 = 1200000 ms ends it even if onDestroyView never releases it.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WAKELOCK" + getActivity().getPackageName());

                if (wakeLock != null)
                    wakeLock.acquire(20 * 60 * 1000L /*20 minutes*/);
            }
        }

        // The destination ETA is assumed until requestRoute records the leg actually asked for.
        etaMode = 1;
        // Empty, so the first provider photo URL counts as new in showProvider.
        photoUrl = "";
        // Call and location permissions are asked for up front.
        requestCallAndLocationPermissions();

        if (getContext() != null) {
            // A location client separate from LocationHelper. On connect it reads the last fix
            // into currentLocation and lastKnownLatLng and places the markers, which wait for a
            // ready map and a visible fragment.
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnectionSuspended(int i) {

                        }

                        @Override
                        public void onConnected(Bundle bundle) {


                            // If either location permission is missing, both are requested with
                            // code 79 and no fix is read this time.
                            if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                                    (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        79);
                                return;
                            }

                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                Location locLatest = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                                if (locLatest != null) {
                                    currentLocation = locLatest;
                                    lastKnownLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                                    // If the map is ready, markers are placed now; otherwise
                                    // initMap places them from lastKnownLatLng when the map
                                    // arrives.
                                    initMapMarkers(lastKnownLatLng);
                                }
                            }

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })


                    .build();
            apiClient.connect();
        }

        try {
            // A provider held by MainDrawerActivity wins over one passed in the arguments. A cast
            // failure or missing activity is caught and leaves provider unset.
            if (((MainDrawerActivity) getActivity()).provider != null) {
                provider = ((MainDrawerActivity) getActivity()).provider;
            } else if (getArguments() != null) {
                provider = getArguments().getParcelable("provider");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both are created once per instance. routePoints is reused for every type 22 reply.
        routePoints = new ArrayList<>();
        tripModel = new FareEstimate();

        // Broadcasts with action "provider_status" go to ProviderStatusReceiver until onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("provider_status");
        providerStatusReceiver = new ProviderStatusReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(providerStatusReceiver, filter);

        routeLoaded = false;

        // One Volley queue for all requests from this fragment.
        tripQueue = Volley.newRequestQueue(activity);
        AppUtils.initNotificationPopup();
        // A copy of the shared rate list is made only when this instance has none yet.
        if (MainDrawerActivity.rateInfos != null && savedPlaces == null) {
            savedPlaces = new ArrayList<RateInfo>(MainDrawerActivity.rateInfos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Swaps the activity's headers, inflates the trip layout, wires the clicks, starts the map
        // and both timers, and asks at once for status and route.
        activity.setActionBarTitle(getString(R.string.app_name));
        // Requests a garbage collection before inflating the map layout.
        System.gc();

        activity.mainHeader.setVisibility(View.GONE);
        activity.tripHeader.setVisibility(View.VISIBLE);
        activity.setNotificationIcon(R.drawable.notification_box);
        // Inflated without attaching; the container adds it.
        rootView = inflater.inflate(R.layout.fragment_trip_new, container, false);
        try {
            // initialize lets BitmapDescriptorFactory be used before a map is ready. A failure is
            // ignored.
            if (getActivity() != null)
                MapsInitializer.initialize(getActivity());
        } catch (Exception ex) {
        }

        rootView.findViewById(R.id.btnCall).setOnClickListener(this);
        rootView.findViewById(R.id.btnZap).setOnClickListener(this);

        myLocationButton = rootView.findViewById(R.id.btnMyLocation);
        // The destination field belongs to the activity and is shared with it, not inflated here.
        destinationInput = activity.destinationInput;
        notificationLine = rootView.findViewById(R.id.lvNotificationLine);
        // A new session object per view. onResponse replaces it with another for each reply.
        session = new UserSession(activity);

        providerNameText = rootView.findViewById(R.id.tvProviderName);
        taxiModelText = rootView.findViewById(R.id.tvTaxiModel);
        taxiNumberText = rootView.findViewById(R.id.tvTaxiNo);
        rateText = rootView.findViewById(R.id.tvRateStar);

        FrameLayout cashLayout = rootView.findViewById(R.id.layoutCash);
        FrameLayout cardLayout = rootView.findViewById(R.id.layoutCard);

        MyFontTextView cashText = rootView.findViewById(R.id.tvCash);
        MyFontTextView cardText = rootView.findViewById(R.id.tvCardNo);
        MyFontTextView vouchertext = rootView.findViewById(R.id.tvVoucher);

        selectedCashIcon = rootView.findViewById(R.id.imgSelectedCash);
        selectedCardIcon = rootView.findViewById(R.id.imgSelectedCard);
        selectedVoucherIcon = rootView.findViewById(R.id.imgSelectedVoucher);
        cancelTripButton = rootView.findViewById(R.id.btnCancelTrip);
        insertDestinationButton = rootView.findViewById(R.id.btInsertDestination);
        notificationPopupLayout = rootView.findViewById(R.id.rlPopupWindow);
        promoButton = rootView.findViewById(R.id.CodePromotional);
        cardBrandImage = rootView.findViewById(R.id.imageCard);
        emergencyButton = rootView.findViewById(R.id.fabCallEmergencyContacts);
        emergencyButton.setOnClickListener(this);
        cancelTripButton.setOnClickListener(this);
        insertDestinationButton.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        rootView.findViewById(R.id.layoutVoucher).setOnClickListener(this);
        promoButton.setOnClickListener(this);

        etaText = rootView.findViewById(R.id.tvEstimatedTime);

        TextView priceText = rootView.findViewById(R.id.tvEstimatedPrice);
        // The price estimate is hidden on this screen.
        priceText.setVisibility(View.GONE);

        paymentFormText = rootView.findViewById(R.id.paymentForm);

        providerPhotoView = rootView.findViewById(R.id.ivProviderPhoto);

        statusText = rootView.findViewById(R.id.tvStatus);
        mapView = rootView.findViewById(R.id.maptrip);
        // MapView needs its lifecycle forwarded: onCreate here, onResume, onPause and onDestroy in
        // the matching callbacks.
        mapView.onCreate(this.savedInstanceState);
        // On a recreated view map is still set until onDestroyView clears it, so initMap only asks
        // when it is null.
        initMap();

        // The cancel button is hidden and the promo label enlarged when the session says the trip
        // started, or when MapFragment.tripStatus is 6, 7 or 8.
        if (session.isTripStarted() || (MapFragment.tripStatus > 5 && MapFragment.tripStatus < 9)) {
            cancelTripButton.setVisibility(View.GONE);

            promoButton.setTextSize(largeTextSize);
        } else
            promoButton.setTextSize(smallTextSize);


        // The destination button is hidden when the rate entry for the provider's type has an
        // allow-destination value of 0.
        if (savedPlaces != null) {
            for (int i = 0; i < savedPlaces.size(); i++) {
                if (savedPlaces.get(i).getTypeId() == provider.getTypeId()) {
                    if (savedPlaces.get(i).getAllowDestination() == 0)
                        insertDestinationButton.setVisibility(View.GONE);
                }
            }
        }
        // A destination marker left from an earlier view relabels the button at once. Otherwise
        // the handler below polls for one.
        if (destinationMarker != null) {
            insertDestinationButton.setText(getString(R.string.text_change_destine));
        } else {
            // This checks every 1000 ms and relabels the button once a destination marker exists;
            // until then it keeps rescheduling itself while the view exists.
            final Handler handler = new Handler();
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (destinationMarker != null)
                                insertDestinationButton.setText(getString(R.string.text_change_destine));
                            else if (getView() != null)
                                handler.postDelayed(this, 1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        // Both start methods cancel their previous timers first, so starting them here and again
        // in onResume doesn't run two of each.
        startMapRefresh();
        startPolling();

        // Centres on the last known device location at the current zoom. Without a location, the
        // tap does nothing.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (currentLocation != null) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        animateCameraTo(latLng);
                    }
                }
            }
        });
        // Disabled messaging hides the button but keeps its space, since INVISIBLE rather than
        // GONE is used.
        whatsappEnabled = session.isWhatsappEnabled();
        if (whatsappEnabled) {
            rootView.findViewById(R.id.btnZap).setOnClickListener(this);
            rootView.findViewById(R.id.btnZap).setVisibility(View.VISIBLE);
        } else
            rootView.findViewById(R.id.btnZap).setVisibility(View.INVISIBLE);


        // Fills the provider panel from whatever provider onCreate found. A null provider leaves
        // the panel as inflated.
        showProvider(provider);

        updatePaymentDisplay();
        // A status request and a route request go out at once. The route request is skipped until
        // the needed markers exist.
        fetchProviderStatus();
        refreshDriverMarker();
        updateEmergencyButton();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Forwards destroy to the MapView, then releases what onCreate and onResume set up outside
        // the view.
        mapView.onDestroy();
        super.onDestroy();
        // The popup, the local status receiver and the location client are all released here. Each
        // one is checked for null or an activity first.
        AppUtils.removeNotificationPopup();
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(providerStatusReceiver);
        if (tripPopup != null && tripPopup.isShowing()) {
            tripPopup.dismiss();
        }
        if (statusPopup != null && statusPopup.isShowing()) {
            statusPopup.dismiss();
        }
        // Disconnects the location client built in onCreate.
        if (apiClient != null)
            apiClient.disconnect();
        unregisterCardReceiver();
    }

    @Override
    public void onDestroyView() {
        // Removes a SupportMapFragment with id maptrip if the fragment manager holds one. Failures
        // are printed.
        SupportMapFragment mapFragment = null;
        if (getFragmentManager() != null) {
            mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.maptrip);
        }
        if (mapFragment != null) {
            try {
                getFragmentManager().beginTransaction()
                        .remove(mapFragment).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Both timers stop with the view, so no request is sent to a missing view.
        stopMapRefresh();
        stopPolling();
        // Released only if still held. After the 20-minute timeout it is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Dropping the map makes initMap ask for a new one with the next view.
        map = null;

        // The trip header is hidden when this view goes away.
        activity.tripHeader.setVisibility(View.GONE);

        super.onDestroyView();

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // For any failed request the progress dialog is removed and polling is re-armed, so a
        // failed status request is retried at the next tick.
        AppUtils.dismissProgress();
        polling = true;
    }

    @Override
    public void onPause() {
        // Both timers stop while the fragment is paused; onResume starts them again.
        stopMapRefresh();
        stopPolling();

        super.onPause();
        // Forwards the pause to the MapView.
        mapView.onPause();

    }

    @Override
    @SuppressLint("NewApi")
    public void onResponse(String response, int urlType) {
        // A fresh session is read for each reply, so settings changed elsewhere are seen.
        session = new UserSession(activity);

        // Replies that arrive while the fragment isn't visible are dropped without dismissing
        // progress. For type 9 this leaves polling false until startPolling runs again.
        if (!isVisible()) {
            return;
        }

        if (urlType == 9) {

            // A status reply the parser marks as failed only re-arms polling.
            if (!activity.responseParser.isSuccess(response)) {
                polling = true;
                return;
            }
            int status = activity.responseParser.getErrorCode(response);
            // Error code 484 leaves the trip screen through showMapFragment(0) without parsing a
            // provider.
            if (status == 484) {
                activity.showMapFragment(0);

            } else {
                // The provider is parsed from every status reply, so name, photo, car, rating and
                // map position refresh on each tick.
                provider = activity.responseParser.parseProvider(response);
                showProvider(provider);
                // The marker moves only when the parsed provider has a position.
                if (provider != null && provider.getLatLng() != null) {
                    updateDriverMarker(provider.getLatLng(), provider.getBearing(), provider.getTypeId());
                }
                // The code the server holds for the ride replaces any code kept from the promo
                // flow.
                appliedPromoCode = activity.responseParser.getPromoCode(response);
                switch (activity.responseParser.getRideStatus(response)) {
                    case 2: // accepted
                        try {
                            // Each status notifies at most once while notifications are enabled.
                            // showStatusNotification may vibrate a second time when vibration is
                            // on.
                            if (session != null)
                                if (!session.isNotificationDisabled() && (!jobAcceptedNotified)) {
                                    vibrate();
                                    showStatusNotification(getString(R.string.text_job_accepted));
                                    jobAcceptedNotified = true;
                                }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        statusText.setText(TripFragment.fromHtml(getString(R.string.text_job_accepted)));
                        updateStatusIcons(1);

                        polling = true;
                        providerOnWay = false;
                        providerArrived = false;
                        break;

                    case 3: // on the way
                        try {
                            // && binds tighter than ||, so with a null session the notice fires
                            // unconditionally. Otherwise it needs notifications on, no earlier
                            // notice and statusFlags[1][0] false.
                            if (session == null || !session.isNotificationDisabled() && !providerStartedNotified
                                    && !statusFlags[1][0]) {
                                vibrate();
                                showStatusNotification(getString(R.string.text_provider_started));
                                providerStartedNotified = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        statusText.setText(TripFragment.fromHtml(getString(R.string.text_provider_started)));

                        updateStatusIcons(2);

                        polling = true;
                        providerOnWay = true;
                        providerArrived = false;
                        break;

                    case 4: // arrived
                        try {
                            // Same pattern without the statusFlags term: notifications on and no
                            // earlier notice, or no session at all.
                            if (session == null || !session.isNotificationDisabled() && !providerArrivedNotified) {

                                vibrate();
                                showStatusNotification(getString(R.string.text_provider_arrvied));

                                providerArrivedNotified = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        statusText.setText(TripFragment.fromHtml(getString(R.string.text_provider_arrvied)));

                        updateStatusIcons(3);
                        polling = true;
                        toDestination = false;
                        providerOnWay = true;
                        providerArrived = true;
                        break;

                    case 5: // started
                        try {
                            // The trip-start notice checks only its once flag and not the
                            // notification setting.
                            if (session == null || !tripStartedNotified) {

                                vibrate();

                                tripState = 12;
                                showStatusNotification(getString(R.string.text_trip_started));

                                tripStartedNotified = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        statusText.setText(TripFragment.fromHtml(getString(R.string.text_trip_started)));

                        updateStatusIcons(4);

                        // Fetched once per instance, shared with the broadcast handler through
                        // routeLoaded.
                        if (!routeLoaded) {
                            routeLoaded = true;
                            fetchTrip(String.valueOf(activity.session.getRequestId()));
                        }
                        cancelTripButton.setVisibility(View.GONE);

                        promoButton.setTextSize(largeTextSize);
                        polling = true;
                        toDestination = true;
                        providerOnWay = true;
                        providerArrived = true;
                        // Shows the client marker and hides the pickup marker. A missing marker
                        // throws, which is caught, so the ETA label below is still set.
                        try {
                            clientMarker.setVisible(true);
                            originMarker.setVisible(false);
                        } catch (Exception ex) {
                        }
                        // Sets the destination ETA label text without a time; the next type 29
                        // reply adds the time.
                        etaText.setText(getString(R.string.eta_text_2));
                        break;

                    case 6:
                        // The ride summary takes over. Polling stops and both popups close before
                        // the parsed provider is handed on with the addresses.
                        vibrate();
                        stopPolling();


                        providerOnWay = false;
                        toDestination = false;
                        providerArrived = false;
                        if (tripPopup != null && tripPopup.isShowing()) {
                            tripPopup.dismiss();

                        }
                        if (statusPopup != null && statusPopup.isShowing()) {
                            statusPopup.dismiss();
                        }


                        // Parsed again from the same reply, and the addresses kept here are set on
                        // it.
                        provider = activity.responseParser.parseProvider(response);
                        provider.setDestinationAddress(destinationAddress);
                        provider.setSourceAddress(originAddress);
                        activity.showProviderSummary(provider);

                        break;
                    case 7:
                        // The four once flags and the applied code are reset so a later ride
                        // notifies again.
                        tripStartedNotified = false;
                        providerArrivedNotified = false;
                        providerStartedNotified = false;
                        jobAcceptedNotified = false;
                        appliedPromoCode = null;
                        // The move to the map screen happens only when notifications are enabled
                        // in the session.
                        if (!session.isNotificationDisabled()) {
                            activity.showMapFragment(0);
                        }
                        break;
                    case 9: // cancelled
                        stopPolling();

                        toDestination = false;
                        providerOnWay = false;
                        providerArrived = false;
                        if (tripPopup != null && tripPopup.isShowing()) {
                            tripPopup.dismiss();
                        }
                        if (statusPopup != null && statusPopup.isShowing()) {
                            statusPopup.dismiss();


                        }
                        showTripCancelledDialog();

                        break;
                }
            }

        } else if (urlType == 22) {

            // Type 22: the full path is parsed into routePoints and drawn.
            AppUtils.dismissProgress();
            activity.responseParser.parseRoutePoints(response, routePoints);
            drawRoute();

        } else if (urlType == 13) {

            // Type 13: the cancellation went through. The session's request is cleared, both
            // timers stop, and MainDrawerActivity is started anew.
            activity.session.clearRequest();
            stopPolling();
            stopMapRefresh();

            AppUtils.dismissProgress();

            // No flags are set on the intent.
            Intent restart = new Intent(getActivity(), MainDrawerActivity.class);
            startActivity(restart);


        } else if (urlType == 16) {

            // Type 16 only dismisses the progress dialog.
            AppUtils.dismissProgress();
        } else if (urlType == 37) { // add destination
            // Type 37 confirms the destination change with a short toast.
            AppUtils.dismissProgress();
            Toast.makeText(getContext(), R.string.destino_atualizado, Toast.LENGTH_SHORT).show();
        } else if (urlType == 39) { // apply promo
            AppUtils.dismissProgress();
            // Type 39: on success the code is stored in the session and appliedPromoCode is
            // cleared. On failure only the progress dialog goes.
            if (activity.responseParser.isSuccess(response)) {

                activity.session.setPromoCode(enteredPromoCode.trim());

                appliedPromoCode = null;
            }
        } else if (urlType == 30) { // payment changed
            AppUtils.dismissProgress();
            // The selection icons and the stored type follow the mode just sent by
            // changePaymentMode. Any type other than 0 or 2 is shown and stored as 1.
            if (activity.responseParser.isSuccess(response)) {
                // Card shows only the card tick and stores 0; voucher shows only its tick and
                // stores 2.
                if (pendingPaymentMode == 0) {
                    selectedVoucherIcon.setVisibility(View.GONE);
                    selectedCashIcon.setVisibility(View.GONE);
                    selectedCardIcon.setVisibility(View.VISIBLE);
                    session.setPaymentMode(0);
                } else if (pendingPaymentMode == 2) {
                    selectedVoucherIcon.setVisibility(View.VISIBLE);
                    selectedCashIcon.setVisibility(View.GONE);
                    selectedCardIcon.setVisibility(View.GONE);
                    session.setPaymentMode(2);
                } else {
                    selectedVoucherIcon.setVisibility(View.GONE);
                    selectedCashIcon.setVisibility(View.VISIBLE);
                    selectedCardIcon.setVisibility(View.GONE);
                    session.setPaymentMode(1);
                }
            }
        } else if (urlType == 70) { // check promo
            AppUtils.dismissProgress();
            // First step of the promo flow. The code was checked against the client's
            // position. On success it is stored and applied at once through applyEnteredPromo
            // (reply type 39). On failure the server's error text is shown and the entered code is
            // cleared, so btnAddCode only resets its label.
            if (activity.responseParser.isSuccess(response)) {

                // On success the label changes to "change promo code" and the code is stored
                // before it is applied.
                AppUtils.showToast(getString(R.string.text_promo_code_valid), activity);
                activity.session.setPromoCode(enteredPromoCode.trim());
                promoButton.setText(getString(R.string.text_change_promo_code));
                appliedPromoCode = enteredPromoCode.trim();
                applyEnteredPromo();

            } else {
                // ApiClient extracts the server's error text for the toast.
                ApiClient apiClient = new ApiClient(getActivity());
                AppUtils.showToast(apiClient.getErrorMessage(response), getActivity());
                // With the code cleared, btnAddCode no longer re-sends it.
                enteredPromoCode = "";
                promoButton.setText(getString(R.string.text_insert_promo_code));
            }


        } else if (urlType == 29) {

            // Type 29: a failed reply changes nothing, neither the route nor the ETA.
            if (activity.responseParser.isSuccess(response)) {

                PolylineOptions polyline = activity.responseParser.parsePolyline(response);
                String etaTime = activity.responseParser.getEta(response);
                String destinationETATime = activity.responseParser.getDestinationEta(response);
                // The new polyline replaces the previous one. The parsed options are drawn 15 px
                // wide.
                if (routeLine != null)
                    routeLine.remove();
                polyline.width(15f);
                // Blue while heading to the destination, light yellow while heading to the pickup.
                polyline.color(toDestination ? getResources().getColor(R.color.color_blue) : getResources().getColor(R.color.color_light_yellow));
                try {
                    if (map != null && getActivity() != null)
                        routeLine = map.addPolyline(polyline);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The destination ETA with eta_text_2 is shown only when the request was for the
                // destination leg and toDestination still holds. For example, etaMode 1 with
                // toDestination true shows the destination ETA followed by eta_text_2; any other
                // pairing shows the pickup ETA with eta_text.
                if (etaMode != 0 && toDestination) {
                    etaText.setText(String.format("%s %s", destinationETATime, getString(R.string.eta_text_2)));
                } else {
                    etaText.setText(String.format("%s %s", etaTime, getString(R.string.eta_text)));
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();


        // Restores what onPause and onDestroyView stopped: the notification popup, the MapView,
        // the map, both timers and the card receiver.
        AppUtils.initNotificationPopup();
        mapView.onResume();
        // After onDestroyView set map to null, this asks for a new map.
        initMap();
        activity.notificationButton.setVisibility(View.VISIBLE);
        startMapRefresh();
        startPolling();

        // Unregisters any earlier receiver before registering a new one.
        registerCardReceiver();
        updatePaymentDisplay();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The root view takes focus so that key events, including back, reach this listener.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back, on key release only, opens a new MapFragment through
                    // activity.addFragment and sets the menu icon. The key is consumed; key
                    // presses that aren't back are passed on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                        MapFragment fragment = MapFragment.newInstance();

                        activity.setActionBarIcon(R.drawable.menu);
                        activity.addFragment(fragment, false, AppConstants.TAG_MAP_FRAGMENT);



                        return true;


                    } else {
                        return false;
                    }
                }
            });

        }

    }

    @Override
    public void onTrimMemory(int level) {
        // Because of the last != test, garbage collection is requested at every level except
        // TRIM_MEMORY_UI_HIDDEN.
        if (level == TRIM_MEMORY_RUNNING_MODERATE
                || level == TRIM_MEMORY_RUNNING_LOW
                || level == TRIM_MEMORY_RUNNING_CRITICAL
                || level != TRIM_MEMORY_UI_HIDDEN
                ) {
            Runtime.getRuntime().gc();
            System.gc();
        }


    }

    /**
     * Runs on the Timer's own thread. Clearing polling before the request means ticks pass until a
     * reply, error or broadcast sets it again. For example, with ticks at 0, 3, 6 and 9 s and a
     * reply at 7 s, the ticks at 3 and 6 send nothing and the next request goes at 9.
     */
    private class StatusPollTask extends TimerTask {

        @Override
        public void run() {
            // A tick while polling is false does nothing and leaves the timer running.
            if (polling) {
                polling = false;
                fetchProviderStatus();
            }
        }

    }

    /**
     * Every 60 seconds, while the fragment has an activity, it asks for the route and ETA of the
     * current leg.
     */
    class MapRefreshTask extends TimerTask {

        @Override
        public void run() {
            // refreshDriverMarker moves the work to the UI thread.
            if (getActivity() != null)
                refreshDriverMarker();
        }
    }

    /**
     * On API 24 and up, the form with flags 0 is used; below that, the one-argument form, the only
     * one those versions have.
     */
    public static Spanned fromHtml(String htmlStr) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlStr, 0);
        } else {
            result = Html.fromHtml(htmlStr);
        }
        return result;
    }

}
