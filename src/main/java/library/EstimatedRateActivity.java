/*
 * Shows the rates for one service type, received as the "vType" RateInfo extra, and where possible
 * estimates the trip's distance, duration and price. onCreate reads the rate, the closest provider
 * position and the session state. It then either fills a category spinner, whose selection drives
 * updateView, or calls updateView directly. updateView fills the price labels and, depending on
 * destination mode and profile mode, sends a distance/time request (tag 34). onResponse parses it,
 * showFareEstimate shows distance and ETA, and requestEstimate asks for the price (tag 73), which
 * is shown formatted. Picking a destination goes through PlacesActivity with request code 3. The
 * chosen address, name and coordinates are kept in UserSession and cleared when the screen closes.
 */
package library;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import library.models.FareEstimate;
import library.models.RateInfo;
import library.models.ServiceCategory;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

import org.json.JSONObject;

/**
 * The activity itself is the listener and error handler for every ApiRequest it sends, and
 * onResponse tells the replies apart by their integer tag.
 */
public class EstimatedRateActivity extends BaseActivity
        implements ComponentCallbacks2, View.OnClickListener, AdapterView.OnItemSelectedListener, ResponseCallback {


    /**
     * Categories of the current rate, in the order shown in the spinner; onItemSelected maps the
     * selected label back to one of these by name.
     */
    private ArrayList<ServiceCategory> vehicleTypes;
    private TextView vehicleTypeName, basePriceText, distanceCostText,
            timeCostText, maxSizeText, estimatedPriceText, etaText, estimatedDistanceText, addressInfoText,
            estimateInfoText, getFareEstimateButton, minTariffText;
    private LinearLayout buttonLayout;

    /**
     * pickupLatLng comes from the session location. providerLatLng comes from the intent and may
     * be null, which updateView checks when the destination mode is 0.
     */
    private LatLng pickupLatLng, providerLatLng;
    private String destinationAddress;
    private String destinationPlaceId;
    /**
     * Currently selected category. It is read only when serviceType is 1 and stays null if the
     * rate has no categories or the spinner label matches none.
     */
    private ServiceCategory vType;
    private RateInfo rateInfo;
    private LinearLayout timeCostLayout, estimatedTimeLayout, estimatedDistanceLayout, estimatedPriceLayout;

    private ProgressBar estimatedPriceProgress, estimatedDistanceProgress, etaProgress;
    private UserSession session;

    public ApiClient fareParser;
    /**
     * Kept as a field so onTrimMemory can clear it; requestEstimate builds a new map on every
     * call, so nothing depends on an earlier one.
     */
    private HashMap<String, String> requestParams;

    private RequestQueue requestQueue;
    private TextView estAddressText;
    /**
     * serviceType 1 means prices come from the selected category (vType) rather than from
     * rateInfo. typeMode is the session profile mode; value 1 makes routes start at the provider
     * position.
     */
    private int serviceType;
    private int typeMode;
     /**
      * Spinner labels, filled in onCreate in the same order as the rate's categories.
      */
     ArrayList<String> vehicleTypeNames = new ArrayList<String>();

    private GoogleApiClient apiClient;

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            default:
                // Every level except UI_HIDDEN only asks for a garbage collection.
                Runtime.getRuntime().gc();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                // Only the last price-request parameters are released; the visible views stay as
                // they are.
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }
                // Release any UI objects that currently hold memory.
                // The user interface has moved to the background.
                break;
        }
    }

    /**
     * Request from server the total cost for a route using distance and time.
     *
     * @param distance
     * @param time
     */
    private void requestEstimate(double distance, int time) {

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }

        // The "url" entry carries the target address inside the parameter map, next to the form
        // fields posted with it.
        requestParams = new HashMap<String, String>();
        requestParams.put("url", new UrlConfig(this).requestEstimatePrice);
        requestParams.put("distance", String.valueOf(distance));
        requestParams.put("time", String.valueOf(time));
        requestParams.put("type", String.valueOf(rateInfo.getTypeId()));
        requestParams.put("id", String.valueOf(session.getUserId()));
        requestParams.put("token", String.valueOf(session.getSessionToken()));

        // The category id is sent only for category-priced services; vType must be non-null at
        // this point.
        if (serviceType == 1) {
            requestParams.put("category", String.valueOf(vType.getId()));
        }

        // method 1 (POST), request tag 73 (price estimate)
        requestQueue.add(new ApiRequest(Method.POST,
                requestParams,
                73,
                this, this));
    }

    /**
     * Request from server the route.
     *
     * @param pickupLatLng this is the pick up location
     */
    private void requestRoute(LatLng pickupLatLng, LatLng latLng) {

        // The network check comes before showProgress, so no dialog opens when the device is
        // offline.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }

        try {

            HashMap<String, String> params = new HashMap<String, String>();
            // The query starts directly with "id=" and no separator is added, so the configured
            // distanceTime value supplies whatever comes before it.
            params.put("url", new UrlConfig(this).distanceTime +
                    "id=" + session.getUserId() +
                    "&token=" + session.getSessionToken() +
                    "&latitude=" + pickupLatLng.latitude +
                    "&longitude=" + pickupLatLng.longitude +
                    "&dest_latitude=" + latLng.latitude +
                    "&dest_longitude=" + latLng.longitude
                    );
            // The non-cancelable progress dialog stays open through the chained price request. It
            // is closed when tag 73 answers, on a failed tag 34 reply, or in onErrorResponse.
            AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
            // method 0 (GET), request tag 34 (distance and time)
            requestQueue.add(new ApiRequest(Method.GET, params, 34, this, this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Treats destinationAddress as "latitude,longitude" text: it splits at the comma and
     * URL-encodes the first two parts as the destination coordinates. If the text has no comma,
     * reading latlng[1] throws, the catch logs it and no request is sent.
     */
    private void requestRouteToAddress(LatLng pickupLatLng, String destinationAddress){

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }

        try {

            Log.i("ROUTE_DESTINATION", destinationAddress);
            String [] latlng = destinationAddress.split(",");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", new UrlConfig(this).distanceTime +
                    "id=" + session.getUserId() +
                    "&token=" + session.getSessionToken() +
                    "&latitude=" + pickupLatLng.latitude +
                    "&longitude=" + pickupLatLng.longitude +
                    "&dest_latitude=" + URLEncoder.encode(latlng[0], "UTF-8") +
                    "&dest_longitude=" + URLEncoder.encode(latlng[1], "UTF-8")
                    );
            AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
            requestQueue.add(new ApiRequest(Method.GET, params, 34, this, this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This show the time, distance and total cost of traverse the requested route from
     * server response.
     */
    private void showFareEstimate(FareEstimate distanceTime) {

        // The changed button text acts as state: the confirm button (tvGetFareEstSetAdd) only lets
        // the user proceed once the text no longer equals text_get_fare_estimate.
        getFareEstimateButton.setText(getString(R.string.text_get_fare_estimate_another));
        estimatedPriceProgress.setVisibility(View.GONE);
        estimatedDistanceProgress.setVisibility(View.GONE);
        etaProgress.setVisibility(View.GONE);

        estimatedPriceText.setVisibility(View.VISIBLE);
        estimatedDistanceText.setVisibility(View.VISIBLE);
        etaText.setVisibility(View.VISIBLE);

        estimatedTimeLayout.setVisibility(View.VISIBLE);
        estimatedDistanceLayout.setVisibility(View.VISIBLE);
        estimatedPriceLayout.setVisibility(View.VISIBLE);

        estimatedDistanceText.setText(distanceTime.getDistanceText());
        etaText.setText(distanceTime.getDurationText());

        // Distance is divided by 1000.0 and duration by 60 with integer division. For example,
        // 12345 and 754 become 12.345 and 12.
        requestEstimate(distanceTime.getDistance() / 1000.0, distanceTime.getDuration() / 60);
    }

    /**
     * Sends the same distance/time request as requestRoute; the only difference is the extra log
     * line when building it fails.
     */
    private void requestFareEstimate(LatLng pickupLatLng, LatLng latLng) {

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", new UrlConfig(this).distanceTime +
                    "id=" + session.getUserId() +
                    "&token=" + session.getSessionToken() +
                    "&latitude=" + pickupLatLng.latitude +
                    "&longitude=" + pickupLatLng.longitude +
                    "&dest_latitude=" + latLng.latitude +
                    "&dest_longitude=" + latLng.longitude
            );
            AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
            requestQueue.add(new ApiRequest(Method.GET, params, 34, this, this));
        } catch (Exception e) {
            Log.i("ESTIMATED_ON_CREATE", "getFareQuoteError");
            e.printStackTrace();
        }
    }

    private void showTotalCost(String decimalFormat) {
        estimatedPriceText.setText(String.format("%s%s",getString(R.string.payment_unit),decimalFormat));
    }

    /**
     * Fills the rate labels for the current rateInfo and vType, then starts a route estimate when
     * enough location data exists. It runs once from onCreate for non-category services, or on
     * each spinner selection otherwise.
     */
    private void updateView() {
        vehicleTypeName.setText(rateInfo.getName());
        maxSizeText.setText(String.format("%s %s",rateInfo.getMaxSize(), getString(R.string.person_map)));

        if (serviceType == 1) {

            // For the "pifou" flavor, the fixed price is shown as the base price and the time-cost
            // row is not made visible. Other flavors show base, distance and time costs.
            if(session != null && session.getAppFlavor() != null && session.getAppFlavor().equals("pifou")) {
                basePriceText.setText(String.format("%s%s",getString(R.string.payment_unit), vType.getFixedPrice()));
                distanceCostText.setText(String.format("%s%s%s%s", getString(R.string.payment_unit), vType.getDistanceCost(), getString(R.string.text_per),  rateInfo.getDistanceUnit()));

            }else{
                timeCostLayout.setVisibility(View.VISIBLE);
                basePriceText.setText(String.format("%s%s",getString(R.string.payment_unit),vType.getBasePrice()));
                distanceCostText.setText(String.format("%s%s%s%s",getString(R.string.payment_unit),vType.getDistanceCost(), getString(R.string.text_per),  rateInfo.getDistanceUnit() ));
                timeCostText.setText(String.format("%s%s%s%s",getString(R.string.payment_unit),vType.getTimeCost(), getString(R.string.text_per),getString(R.string.text_min)));
            }
            minTariffText.setText(String.format("%s%s", getString(R.string.payment_unit), rateInfo.getMinTariff()));
        }else {
            timeCostLayout.setVisibility(View.VISIBLE);
            basePriceText.setText(String.format("%s%s",getString(R.string.payment_unit),rateInfo.getBasePrice()));
            minTariffText.setText(String.format("%s%s", getString(R.string.payment_unit), rateInfo.getMinTariff()));
            distanceCostText.setText(String.format("%s%s%s%s",getString(R.string.payment_unit),rateInfo.getDistanceCost(), getString(R.string.text_per),  rateInfo.getDistanceUnit() ));
            timeCostText.setText(String.format("%s%s%s%s",getString(R.string.payment_unit),rateInfo.getTimeCost(), getString(R.string.text_per), getString(R.string.text_min) ));
        }

        // Destination mode 1 requires a destination, so the estimate button is shown and the
        // layout weight is set for two buttons. Otherwise the fixed or base price is shown
        // directly as the estimated price.
        if (rateInfo.getDestinationMode() == 1) {

            buttonLayout.setWeightSum(2);
            getFareEstimateButton.setVisibility(View.VISIBLE);
        } else {
            estimatedPriceLayout.setVisibility(View.VISIBLE);

            if (serviceType == 1)
                estimatedPriceText.setText(String.format("%s%s",getString(R.string.payment_unit),vType.getFixedPrice()));
            else
                estimatedPriceText.setText(String.format("%s%s",getString(R.string.payment_unit),rateInfo.getBasePrice()));
        }

        pickupLatLng = session.getLocation();
        String destinationAddress = String.valueOf(session.getDestinationAddress());
        // Values are hidden until a reply arrives; the progress bars below take their place while
        // a request runs.
        estimatedPriceText.setVisibility(View.GONE);
        estimatedDistanceText.setVisibility(View.GONE);
        etaText.setVisibility(View.GONE);

        // && binds tighter than ||. The block runs when the mode is 0 and a provider position is
        // known, or when the session holds a non-empty destination address.
        if (rateInfo.getDestinationMode() == 0 && providerLatLng != null || destinationAddress != null && !destinationAddress.equals("")) {

            estimatedPriceProgress.setVisibility(View.VISIBLE);
            estimatedDistanceProgress.setVisibility(View.VISIBLE);
            etaProgress.setVisibility(View.VISIBLE);
            estAddressText.setVisibility(View.VISIBLE);
            estimateInfoText.setVisibility(View.VISIBLE);
            addressInfoText.setText((rateInfo.getDestinationMode() == 1 ? getString(R.string.text_address_estimated) : getString(R.string.text_attendance_address)).toUpperCase());
            estAddressText.setText(destinationAddress);
            getFareEstimateButton.setText(getString(R.string.text_get_fare_estimate));

            if(rateInfo.getDestinationMode() == 1){
                estAddressText.setVisibility(View.VISIBLE);
                // In profile mode 1 the route starts at the provider, preferring the session's
                // destination location text over the address when it is non-empty.
                if (typeMode == 1) {
                    if (!session.getDestinationLocation().equals(""))
                        requestRouteToAddress(providerLatLng, session.getDestinationLocation());
                    else
                        requestRouteToAddress(providerLatLng, destinationAddress);
                } else {

                    // Stored destination coordinates are preferred; the address text is only the
                    // fallback.
                    if (session.getDestinationLatLng() != null)
                        requestFareEstimate(pickupLatLng, session.getDestinationLatLng());
                    else
                        requestRouteToAddress(pickupLatLng, destinationAddress);

                }
            } else {
                // With no destination (mode 0), profile mode 1 estimates the provider's trip to
                // the pickup point.
                if (typeMode == 1) {
                    requestRoute(providerLatLng, pickupLatLng);
                }
            }
        } else {
            // No usable destination: the label asks the user to choose one and the estimate hint
            // is hidden.
            addressInfoText.setText(com.br.urbamobi.R.string.text_hint_estimate_choose_destination);
            estimateInfoText.setVisibility(View.GONE);
        }
        Log.i("ESTIMATED_ON_CREATE", "END_SHOW_VEHICLE_TYPE_PRICES");
    }

    @Override
    public void onResponse(String response, int requestType) {
        switch (requestType) {
            // distance and time
            case 34:

                if (!TextUtils.isEmpty(response)) {
                    try {
                        FareEstimate distanceTime = new FareEstimate();
                        fareParser.parseFareEstimate(response, distanceTime);
                        // A parsed reply with empty distance text counts as a failure, just like
                        // an empty or unparsable response.
                        if (!distanceTime.getDistanceText().equals("")) {
                            showFareEstimate(distanceTime);
                        } else {
                            Toast toast = Toast.makeText(this,
                                    getString(R.string.estimate_error),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            AppUtils.dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(this,
                                getString(R.string.estimate_error),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        AppUtils.dismissProgress();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            getString(R.string.estimate_error),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    AppUtils.dismissProgress();
                }

                break;

            // price estimate
            case 73:

                // Dismissed before parsing, so the dialog opened for the route request closes
                // whatever the price reply contains.
                AppUtils.dismissProgress();

                try {
                    if (TextUtils.isEmpty(response)) {
                        return;

                    } else if (fareParser.isSuccess(response)) {

                        JSONObject jObject = new JSONObject(response);
                        double totalCost = jObject.getDouble("total_cost");

                        // "0.00" always gives two decimals, for example 12.5 becomes "12.50" and 3
                        // becomes "3.00". The decimal separator follows the default locale.
                        DecimalFormat df = new DecimalFormat("0.00");
                        String decimalFormat = df.format(totalCost);

                        showTotalCost(decimalFormat);
                    } else
                        AppUtils.showToast(getResources().getString(R.string.estimate_error), this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 3 matches the PlacesActivity launch in onClick for tvGetFareEst.
        if (requestCode == 3) {

            if (resultCode == RESULT_OK && data != null) {

                String address = data.getStringExtra("address");
                String name = data.getStringExtra("name");
                data.getStringExtra("place_id");
                // A missing extra defaults to 0, so (0, 0) means no coordinates came back.
                LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0),
                        data.getDoubleExtra("longitude", 0));

                if (rateInfo.getDestinationMode() == 1) {
                    estAddressText.setVisibility(View.VISIBLE);
                    estAddressText.setText(address);
                    getFareEstimateButton.setText(getString(R.string.text_get_fare_estimate));

                    // Both coordinates non-zero leads to requestRoute. Both zero falls back to the
                    // address text. Exactly one zero, for example (-23.5, 0), leads to
                    // requestFareEstimate.
                    if (data.getDoubleExtra("latitude", 0) != 0 && data.getDoubleExtra("longitude", 0) != 0) {
                        Log.i("destination_lat_lng", String.valueOf(data.getDoubleExtra("latitude", 0))
                                + " " + String.valueOf(data.getDoubleExtra("longitude", 0)));
                        requestRoute(session.getLocation(), latLng);
                    } else {
                        if (latLng.latitude == 0 && latLng.longitude == 0)
                            requestRouteToAddress(session.getLocation(), address);
                        else
                            requestFareEstimate(session.getLocation(), latLng);
                    }
                }

                // Stored whatever the destination mode, so the confirm button and later screens
                // can read the chosen place through the fields and the session.
                destinationPlaceId = data.getStringExtra("place_id");
                destinationAddress = address;
                session.setDestinationAddress(String.valueOf(address));
                session.setDestinationName(String.valueOf(name));
                session.setDestinationLatLng(latLng);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent returnIntent;

        switch (view.getId()) {

            // Cancel clears every stored destination value, including the coordinates, and closes
            // without setting a result.
            case R.id.cancelVehicleDetail:

                session.setDestinationAddress(null);
                session.setDestinationName(null);
                session.setDestinationLatLng(null);

                finish();
                    break;


            case R.id.tvGetFareEst:
                // Shown values are cleared before picking a new destination. PlacesActivity is
                // opened only when a pickup location is known.
                if (pickupLatLng != null) {

                    estimatedPriceText.setText("");
                    estimatedDistanceText.setText("");
                    etaText.setText("");
                    estimatedPriceProgress.setVisibility(View.INVISIBLE);
                    estimatedDistanceProgress.setVisibility(View.INVISIBLE);
                    etaProgress.setVisibility(View.INVISIBLE);

                    returnIntent = new Intent(this, PlacesActivity.class);
                    returnIntent.putExtra("type", 3);
                    startActivityForResult(returnIntent, 3);
                } else {
                    AppUtils.showToast(getString(R.string.text_enter_pickup_location), this);
                }
                break;

            case R.id.tvGetFareEstSetAdd:

                // While the button still reads text_get_fare_estimate, no estimate has been shown
                // yet, so confirming is blocked for any destination mode other than 0.
                if (rateInfo.getDestinationMode() != 0 &&
                        getFareEstimateButton.getText().equals(getString(R.string.text_get_fare_estimate))) {
                    AppUtils.showToast(getString(R.string.text_destination_location), this);
                    return;
                }

                if (rateInfo.getDestinationMode() == 1) {
                    returnIntent = new Intent();
                    // "addressOK" returns the chosen address and place id, with an empty name and
                    // both coordinates sent as 0. Mode 0 returns only "addressNOK".
                    returnIntent.putExtra("type", "addressOK");
                    returnIntent.putExtra("address", destinationAddress);
                    returnIntent.putExtra("place_id", destinationPlaceId);
                    returnIntent.putExtra("name", "");
                    returnIntent.putExtra("latitude", 0);
                    returnIntent.putExtra("longitude", 0);
                } else {
                    returnIntent = new Intent();
                    returnIntent.putExtra("type", "addressNOK");
                }
                setResult(RESULT_OK, returnIntent);

                // Unlike cancel, this keeps the destination coordinates in the session.
                session.setDestinationAddress(null);
                session.setDestinationName(null);

                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_details);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Each instance of the screen gets its own Volley queue.
        requestQueue = Volley.newRequestQueue(this);

        if (getIntent() != null)
            if (getIntent().getExtras() != null) {
                // rateInfo is read here and used without a null check below, so the intent must
                // carry the "vType" extra.
                rateInfo = getIntent().getExtras().getParcelable("vType");
                providerLatLng = getIntent().getExtras().getParcelable("closerProviderLatLng");
            }

        vehicleTypes = (ArrayList<ServiceCategory>) rateInfo.getServiceCategories();

        // With an empty category list, vType stays null.
        if (vehicleTypes.size() >= 1)
            vType = vehicleTypes.get(0);

        session = new UserSession(getApplication());
        fareParser = new ApiClient(this);

        pickupLatLng = session.getLocation();
        serviceType = rateInfo.getServiceType();
        typeMode = session.getProfileMode();

        LinearLayout categoryLayout = (LinearLayout)findViewById(R.id.categoryLinearLayout);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLinearLayout);
        timeCostLayout = (LinearLayout) findViewById(R.id.timeCostLinerLayout);
        findViewById(R.id.distanceCostLinearLayout);
        estimatedTimeLayout = (LinearLayout) findViewById(R.id.estimatedTimeLinearLayout);
        estimatedDistanceLayout = (LinearLayout) findViewById(R.id.estimatedDistanceLinearLayout);
        estimatedPriceLayout = (LinearLayout) findViewById(R.id.estimatedPriceLinearLayout);

        Spinner vehicleTypeSpinner = (Spinner) findViewById(R.id.spinnerVehicleType);
        maxSizeText = (TextView) findViewById(R.id.tvMaxSize);
        estimatedPriceText = (TextView) findViewById(R.id.tvEstimatedPrice);
        estimateInfoText = (TextView) findViewById(R.id.tvEstimateInfo);
        estimatedPriceText.setText("");
        etaText = (TextView) findViewById(R.id.tvETA);
        etaText.setText("");
        etaText.setVisibility(View.INVISIBLE);
        estimatedDistanceText = (TextView) findViewById(R.id.tvEstimatedDistance);
        estimatedDistanceText.setText("");
        getFareEstimateButton = (TextView) findViewById(R.id.tvGetFareEst);
        estimatedPriceProgress = (ProgressBar) findViewById(R.id.pbEstimatedPrice);
        estimatedDistanceProgress = (ProgressBar) findViewById(R.id.pbEstimatedDistance);
        etaProgress = (ProgressBar) findViewById(R.id.pbETA);
        addressInfoText = (TextView) findViewById(R.id.tvAddressInfo);
        estAddressText = (TextView) findViewById(R.id.est_address_id);
        estAddressText.setVisibility(View.GONE);

        ImageView cancelButton = (ImageView) findViewById(R.id.cancelVehicleDetail);
        vehicleTypeName = (TextView) findViewById(R.id.tvRateVehicleTypeName);
        basePriceText = (TextView) findViewById(R.id.tvRateBasePrice);
        minTariffText = (TextView)findViewById(R.id.tvMinTariff);
        distanceCostText = (TextView) findViewById(R.id.tvRateDistanceCost);
        timeCostText = (TextView) findViewById(R.id.tvRateTimeCost);
        TextView setAddressButton = (TextView) findViewById(R.id.tvGetFareEstSetAdd);
        setAddressButton.setOnClickListener(this);

        TextView tvCategoryName = (TextView)findViewById(R.id.categoryTextView);
        // A rate named "Chaveiro" (ignoring case) gets the ro_key_type label; every other name
        // gets ro_vehicle_category.
        tvCategoryName.setText(getString(rateInfo.getName().equalsIgnoreCase("Chaveiro") ? R.string.ro_key_type  : R.string.ro_vehicle_category));

        // For category services, updateView is not called here; it runs when the spinner reports a
        // selection.
        if (serviceType == 1) {
            if(rateInfo != null )
            for(int i=0; i<(rateInfo.getServiceCategories().size()); i++) {
                vehicleTypeNames.add(((ServiceCategory) rateInfo.getServiceCategories().get(i)).getName());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.spinner_item, vehicleTypeNames);
            dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
            vehicleTypeSpinner.setAdapter(dataAdapter);
            vehicleTypeSpinner.setOnItemSelectedListener(this);
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
            updateView();
        }

        getFareEstimateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (rateInfo.getDestinationMode() == 1)
            setAddressButton.setVisibility(View.VISIBLE);

        // Falls back to the default estimate label when the layout leaves the button text empty or
        // set to "NULL".
        String getFareEstText = getFareEstimateButton.getText().toString();

        if (getFareEstText.equalsIgnoreCase("NULL") ||
                getFareEstText.equalsIgnoreCase(""))
            getFareEstimateButton.setText(getString(R.string.text_get_fare_estimate));

        // App-indexing client, connected in onStart and disconnected in onStop around the matching
        // start and end calls.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showVolleyError(error, this);
        AppUtils.dismissProgress();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Categories are matched by display name, and the first equal name wins. If no name
        // matches, vType stays null before updateView runs.
        String selectedVehicleType = parent.getItemAtPosition(position).toString();
        vType = null;

        for (ServiceCategory serviceCategory : vehicleTypes) {
            if (serviceCategory.getName().equals(selectedVehicleType)) {
                vType = serviceCategory;
                break;
            }
        }
        updateView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view action is started; onStop ends the same action
        // before disconnecting.
        apiClient.connect();

        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "EstimatedRate Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);

    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "EstimatedRate Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://"+ getApplicationContext().getPackageName() + "/http/host/path")
        );

        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();

    }
}
