/*
 * Drives the home map inside MainDrawerActivity. While the fragment is resumed, location fixes
 * move the client marker, set the pickup address and send a driver-list request; the first fix is
 * the last known one, then updates follow every 10 seconds. Each driver-list reply redraws the
 * drivers of the chosen service type. When a request id is to be followed, from the arguments or
 * the session, onResume polls its status every 5 seconds while it stays in status 1. All replies
 * return through onResponse, told apart by request code, and the session and static flags carry
 * ride state to other screens.
 */
package library.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import library.EstimatedRateActivity;
import library.MainDrawerActivity;
import library.adapters.ServiceMenuAdapter;
import library.listeners.CancelListener;
import library.models.Provider;
import library.models.RateInfo;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * The main screen's home map: the user's position and pickup address, nearby drivers of the chosen
 * service type, and the way to the fare estimate and the ride request (now or scheduled).
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseCallback, Response.ErrorListener, CancelListener {

    /**
     * These static fields are shared across instances and readable by other classes; this fragment
     * writes only awaitingResponse, rideConfirmed and requestStatus.
     */
    public static boolean restoring, rideConfirmed, awaitingResponse, providerAssigned, providerArrived, rideFailed;
    public static int requestStatus, tripStatus;

    /** Request code of EstimatedRateActivity; MainDrawerActivity forwards its result here. */
    public static final int REQUEST_ESTIMATE = 4;

    /**
     * Set by casting the host in onCreate, so any host other than MainDrawerActivity throws
     * ClassCastException.
     */
    private MainDrawerActivity activity;
    private UserSession session;
    private RequestQueue requestQueue;
    private MapView mapView;
    private GoogleMap map;
    private Marker clientMarker;
    /**
     * Markers of the drivers now drawn; showProviders removes and rebuilds them on every call.
     */
    private final List<Marker> providerMarkers = new ArrayList<>();
    /**
     * Replaced wholesale by each successful driver-list reply, and kept so a type change can
     * redraw without a new request.
     */
    private ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Empty unless onCreate takes the activity's list. That list is then shared, so the selected
     * flags set here change the activity's objects too.
     */
    private ArrayList<RateInfo> rateInfos = new ArrayList<>();
    private RateInfo selectedType;
    private ServiceMenuAdapter serviceAdapter;
    private TextView pickupAddressText;
    private View schedulePanel;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * closerProviderLatLng is the first listed driver of the chosen type, or null when there is
     * none; destination is set only by a fare-estimate result.
     */
    private LatLng closerProviderLatLng, destination;
    private FusedLocationProviderClient locationClient;
    /**
     * Id of the ride request to follow; zero means none, and onResume then does not poll.
     */
    private int continueRequestId;
    /**
     * Main-looper handler that carries the 5-second status polls, so removing its callbacks stops
     * the polling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            onLocation(result.getLastLocation());
        }
    };

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDrawerActivity) getActivity();
        session = new UserSession(activity);
        requestQueue = Volley.newRequestQueue(activity);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, which lets the session fallback below apply.
            continueRequestId = getArguments().getInt("continueRequestId");
            // Back from a request the server cancelled: forget it.
            if (getArguments().getBoolean("isFromRequestOptions")) session.clearRequest();
        }
        // The app started again during a ride: follow the request kept in the session.
        if (continueRequestId == 0 && session.getRequestId() > 0) continueRequestId = session.getRequestId();
        // Types come from the activity's static list when it has one; otherwise the grid starts
        // empty and no button acts.
        if (MainDrawerActivity.rateInfos != null) rateInfos = MainDrawerActivity.rateInfos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs each lifecycle call forwarded: here and in onResume, onPause and
        // onDestroyView.
        mapView.onCreate(savedInstanceState);
        // map stays null until onMapReady, which is why showPosition and showProviders check for
        // it.
        mapView.getMapAsync(this);
        pickupAddressText = (TextView) view.findViewById(R.id.tvPickupAddress);
        schedulePanel = view.findViewById(R.id.layoutSchedule);
        datePicker = (DatePicker) view.findViewById(R.id.dpSchedule);
        timePicker = (TimePicker) view.findViewById(R.id.tpSchedule);
        // The first type is chosen by default. selectedType is a field, so a recreated view keeps
        // the earlier choice.
        if (selectedType == null && !rateInfos.isEmpty()) selectedType = rateInfos.get(0);
        for (RateInfo rateInfo : rateInfos) rateInfo.selected = rateInfo == selectedType;
        GridView services = (GridView) view.findViewById(R.id.gvServices);
        // One column per type so that all types fit on one row; for example, three types give
        // three columns. The grid keeps at least one column when the list is empty.
        services.setNumColumns(Math.max(1, rateInfos.size()));
        serviceAdapter = new ServiceMenuAdapter(activity, rateInfos);
        services.setAdapter(serviceAdapter);
        services.setOnItemClickListener(this);
        view.findViewById(R.id.btnFareEstimate).setOnClickListener(this);
        view.findViewById(R.id.btnRequestNow).setOnClickListener(this);
        view.findViewById(R.id.btnSchedule).setOnClickListener(this);
        view.findViewById(R.id.btnScheduleConfirm).setOnClickListener(this);
        activity.mainHeader.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // A fix may have arrived before the map was ready, so the location stored in the session
        // places the marker now.
        if (session.getLocation() != null) showPosition(session.getLocation());
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationClient.getLastLocation().addOnSuccessListener(this::onLocation);
        // Fresh fixes arrive every 10000 ms on the main thread, so onLocation can touch views.
        locationClient.requestLocationUpdates(LocationRequest.create().setInterval(10000), locationCallback, Looper.getMainLooper());
        if (continueRequestId > 0) {
            // The id is written back to the session before polling starts.
            session.setRequestId(continueRequestId);
            fetchRequestStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location fixes and any pending status poll while paused; onResume starts both
        // again.
        locationClient.removeLocationUpdates(locationCallback);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    /** Each fix moves the pickup point: session location, pickup address and the nearby drivers. */
    private void onLocation(Location location) {
        // A fix can arrive after the fragment is detached, when its views and getString are no
        // longer usable.
        if (location == null || !isAdded()) return;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        session.setLocation(latLng);
        session.setCurrentLatLng(latLng);
        showPosition(latLng);
        // Every fix geocodes the point and sends a new driver-list request, so the pickup text and
        // the drivers follow the user.
        String address = addressOf(latLng);
        session.setSourceAddress(address);
        pickupAddressText.setText(address);
        requestProviders(latLng);
    }

    private void showPosition(LatLng latLng) {
        if (map == null) return;
        // The first call adds the marker and zooms to level 15; later calls only move the marker
        // and pan, keeping the user's zoom.
        if (clientMarker == null) {
            clientMarker = map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.text_origin_pin_title))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_client_org)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } else {
            clientMarker.setPosition(latLng);
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /** Street address of a point, or its coordinates when the platform geocoder finds none. */
    private String addressOf(LatLng latLng) {
        try {
            // Asks for at most one result. An exception, an empty list or a missing first line all
            // fall through to the coordinates.
            List<Address> found = new Geocoder(activity).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null)
                return found.get(0).getAddressLine(0);
        } catch (Exception ignored) {
        }
        // The US locale keeps '.' as the decimal mark; for example, latitude -23.5505 and
        // longitude -46.6333 give "-23.550500, -46.633300".
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }

    private void requestProviders(LatLng latLng) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", new UrlConfig(activity).providerList);
        params.put("id", session.getUserId());
        params.put("token", session.getSessionToken());
        params.put("usr_lat", String.valueOf(latLng.latitude));
        params.put("user_long", String.valueOf(latLng.longitude));
        requestQueue.add(new ApiRequest(Method.POST, params, 26, this, this));
    }

    /** Drivers of the chosen type on the map; the list comes nearest first. */
    private void showProviders() {
        // Old markers and the closer point are cleared first, so with no map or no type the map
        // shows no drivers and closerProviderLatLng is null.
        for (Marker marker : providerMarkers) marker.remove();
        providerMarkers.clear();
        closerProviderLatLng = null;
        if (map == null || selectedType == null) return;
        for (Provider provider : providers) {
            if (provider.getTypeId() != selectedType.getTypeId()) continue;
            // Because the list comes nearest first, the first match is the closest driver of this
            // type. For example, with drivers of types 2, 1, 1 and type 1 chosen, the second
            // driver's point is taken and two markers are drawn.
            if (closerProviderLatLng == null) closerProviderLatLng = provider.getLatLng();
            providerMarkers.add(map.addMarker(new MarkerOptions().position(provider.getLatLng())
                    .title(provider.getFirstName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_provider))));
        }
    }

    private void fetchRequestStatus() {
        HashMap<String, String> params = new HashMap<>();
        // A GET with id, token and request id in the query; its reply is handled as code 9.
        params.put("url", new UrlConfig(activity).request + "id=" + session.getUserId() + "&token="
                + session.getSessionToken() + "&request_id=" + continueRequestId);
        requestQueue.add(new ApiRequest(Method.GET, params, 9, this, this));
    }

    /** Cancel button of the "contacting driver" dialog while a continued request waits. */
    @Override
    public void onCancel() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", new UrlConfig(activity).cancelRequest);
        params.put("id", session.getUserId());
        params.put("token", session.getSessionToken());
        params.put("request_id", String.valueOf(continueRequestId));
        requestQueue.add(new ApiRequest(Method.POST, params, 13, this, this));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (!isAdded()) return;
        switch (requestCode) {
            case 26:
                if (activity.responseParser.isSuccess(response)) {
                    providers = activity.responseParser.parseProviders(response);
                    showProviders();
                }
                break;
            case 9:
                // The status is read first and forced to 0 when the reply is not a success, so a
                // failed reply ends polling and clears the request.
                requestStatus = activity.responseParser.getRideStatus(response);
                if (!activity.responseParser.isSuccess(response)) requestStatus = 0;
                if (requestStatus == 1) {
                    awaitingResponse = true;
                    if (!AppUtils.providerDetailShown)
                        AppUtils.showProviderDetail(activity, this, activity.responseParser.parseProvider(response));
                    // Polls again in 5000 ms; onPause or a successful cancel removes this pending
                    // call.
                    handler.postDelayed(this::fetchRequestStatus, 5000);
                    break;
                }
                AppUtils.hideProviderDetail();
                awaitingResponse = false;
                // Statuses 2 to 6 pass the provider to the activity's detail view; anything else,
                // such as 0 or 7, removes the request from the session.
                if (requestStatus >= 2 && requestStatus <= 6)
                    activity.showProviderDetails(activity.responseParser.parseProvider(response));
                else
                    session.clearRequest();
                break;
            case 13:
                if (activity.responseParser.isSuccess(response)) {
                    // Removes any queued poll and zeroes continueRequestId, so neither the handler
                    // nor onResume polls this request again.
                    handler.removeCallbacksAndMessages(null);
                    AppUtils.hideProviderDetail();
                    session.clearRequest();
                    continueRequestId = 0;
                    AppUtils.showToast(getString(R.string.text_request_cancel), activity);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only shows the error. A failed status poll is not posted again, so polling stops until
        // the next onResume.
        AppUtils.showVolleyError(error, activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Changing the type redraws drivers from the last driver list without a new request.
        selectedType = rateInfos.get(position);
        for (RateInfo rateInfo : rateInfos) rateInfo.selected = rateInfo == selectedType;
        serviceAdapter.notifyDataSetChanged();
        showProviders();
    }

    @Override
    public void onClick(View v) {
        if (selectedType == null) return;
        switch (v.getId()) {
            case R.id.btnFareEstimate:
                Intent intent = new Intent(activity, EstimatedRateActivity.class);
                intent.putExtra("vType", (Parcelable) selectedType);
                intent.putExtra("closerProviderLatLng", closerProviderLatLng);
                // Started from the activity, so the result lands there first rather than in this
                // fragment.
                activity.startActivityForResult(intent, REQUEST_ESTIMATE);
                break;
            case R.id.btnRequestNow:
                showRideRequest(0);
                break;
            case R.id.btnSchedule:
                Calendar start = Calendar.getInstance();
                // Presets the pickers to now plus getFutureRequestMinutes minutes. Calendar.add
                // carries over, so 23:50 plus 30 minutes shows 00:20 on the next day.
                start.add(Calendar.MINUTE, session.getFutureRequestMinutes());
                datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                timePicker.setIs24HourView(true);
                timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(start.get(Calendar.MINUTE));
                schedulePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btnScheduleConfirm:
                Calendar time = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // seconds are set to 0.
                time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                // Stored as local wall time, with the device time-zone id saved next to it; for
                // example, hour 9 and minute 5 become 09:05:00 in the time part.
                session.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time.getTime()));
                session.setTimeZone(TimeZone.getDefault().getID());
                schedulePanel.setVisibility(View.GONE);
                showRideRequest(1);
                break;
        }
    }

    /** The ride request form for the chosen type; it pops its own back-stack entry when sent. */
    private void showRideRequest(int isScheduling) {
        // The categories go in through a static setter before the instance is made; everything
        // else travels in the arguments.
        RideRequestFragment.setCategories(selectedType.getServiceCategories());
        RideRequestFragment fragment = RideRequestFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable("vType", selectedType);
        args.putParcelable("closerProviderLatLng", closerProviderLatLng);
        args.putParcelable("destination", destination);
        args.putInt("isScheduling", isScheduling);
        fragment.setArguments(args);
        rideConfirmed = true;
        activity.replaceFragment(fragment, true, AppConstants.RIDE_REQUEST_TAG);
    }

    /** Closes the scheduling picker when it is open; true when Back was used for that. */
    public boolean cancelScheduleIfShown() {
        // Null before the view exists, so Back then falls through to the caller's own handling.
        if (schedulePanel == null || schedulePanel.getVisibility() != View.VISIBLE) return false;
        schedulePanel.setVisibility(View.GONE);
        return true;
    }

    /** The fare estimate hands back the destination it priced ("addressOK"; its point is kept in the session) or none. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a priced-destination reply for REQUEST_ESTIMATE leaves destination
        // unchanged.
        if (requestCode != REQUEST_ESTIMATE || data == null || !"addressOK".equals(data.getStringExtra("type"))) return;
        String address = data.getStringExtra("address");
        session.setDestinationAddress(address);
        // The point comes from the session, not the intent, and is passed as the destination
        // argument of the next ride request form.
        destination = session.getDestinationLatLng();
    }
}
