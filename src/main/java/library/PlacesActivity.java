/*
 * Lets the user pick a destination and returns it to the calling activity as a result intent with
 * type, address, place_id, name, latitude and longitude extras. A destination can come from the
 * Places autocomplete fragment, from the saved home or work entry in UserSession, or from a list
 * of nearby places. That list is fetched over Volley as request 35, and only when a current
 * location is stored. Home and work addresses are edited in SetAddressActivity, launched for
 * result with request codes 1 and 2. onActivityResult writes the returned address and coordinates
 * back into the session and the on-screen fields. Choosing a destination also records it in the
 * session before the activity finishes.
 */
package library;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteFragment;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapters.NearbyAddressAdapter;
import library.adapters.PlaceAutocompleteAdapter;
import library.models.NearbyPlace;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.LatLngBoundsHelper;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * Function: Gets search suggestions from Google Places API and displays the user's home, work and nearby places.
 */
public class PlacesActivity extends BaseActivity implements ComponentCallbacks2, View.OnClickListener, ResponseCallback {

    /**
     * Filled by onResponse from the nearby-search reply and indexed by the nearby list's click
     * handler; it stays null until that reply arrives.
     */
    ArrayList<NearbyPlace> nearbyPlaces;
    private AutoCompleteTextView workAddressInput;
    private AutoCompleteTextView homeAddressInput;
    private AutoCompleteTextView destinationInput;
    private TextView homeAddressView;
    private TextView workAddressView;
    private PlaceAutocompleteAdapter homeSuggestionAdapter;
    private PlaceAutocompleteAdapter workSuggestionAdapter;
    private UserSession session;
    private HashMap<String, String> cache;
    private NearbyAddressAdapter nearbyAdapter;
    private RequestQueue requestQueue;
    private LinearLayout homeTextLayout, homeEditLayout, workTextLayout, workEditLayout;
    /**
     * Read once from the session in onCreate. When it is null, no nearby search is sent, no bounds
     * bias is set, and the fare-estimate click shows a toast instead.
     */
    private LatLng currentLocation;
    public ApiClient apiClient;
    private Activity activity;
    private ListView nearbyListView;
    private ProgressBar nearbyProgress;
    /**
     * Set when a destination is chosen from autocomplete or from the home or work row, and reset
     * to null in onCreate.
     */
    private String selectedAddress = null, selectedPlaceId = null;
    int homeTextLength, workTextLength;

    /**
     * Listener to get address from Google places API.
     */
    PlaceSelectionListener placeListener = new PlaceSelectionListener() {
        // Stores the address in the session first, so a null place still sets the stored
        // destination to null. A non-null place becomes the activity result and closes the screen,
        // while a null place only shows a toast.
        @Override
        public void onPlaceSelected(Place place) {

            session.setDestinationAddress(place != null ? String.valueOf(place.getAddress()) : null);

            if (place != null) {
                selectedAddress = (String) place.getAddress();
                selectedPlaceId = place.getId();
                setResultFromPlace(place);
                finish();

            } else
                Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.text_address_location_not_found), Toast.LENGTH_LONG).show();
        }

        // Errors from the autocomplete fragment are only logged; the screen stays open and no
        // result is set.
        @Override
        public void onError(Status status) {
            Log.i("Places", "An error occurred: " + status);
        }
    };

    /**
     * Builds a result with type "auto" from the selected place. The latitude and longitude are
     * copied as separate doubles under the same keys the home/work and nearby paths use, so the
     * caller reads all three sources the same way.
     */
    private void setResultFromPlace(Place place) {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("type", "auto");
        resultIntent.putExtra("address", place.getAddress());
        resultIntent.putExtra("place_id", place.getId());
        resultIntent.putExtra("name", place.getName());
        resultIntent.putExtra("latitude", place.getLatLng().latitude);
        resultIntent.putExtra("longitude", place.getLatLng().longitude);
        setResult(
                Activity.RESULT_OK,
                resultIntent);
    }

    /**
     * Handles only request id 35, the nearby search sent in onCreate; replies with other ids are
     * ignored.
     */
    @Override
    public void onResponse(String jsonObject, int requestId) {


        // nearby places request
        if (requestId == 35) {

            // The views are looked up again when null because onTrimMemory can drop the list
            // reference while the request is still in flight.
            if (nearbyProgress == null)
                nearbyProgress = (ProgressBar) findViewById(R.id.pbNearby);
            if (nearbyListView == null)
                nearbyListView = (ListView) findViewById(R.id.nearByList);

            nearbyProgress.setVisibility(View.GONE);
            nearbyListView.setVisibility(View.VISIBLE);

            // A fresh list is made on every reply and filled in place by parseNearbyPlaces. The
            // new adapter and the list's click handler both read this same list.
            nearbyPlaces = new ArrayList<NearbyPlace>();
            apiClient.parseNearbyPlaces(
                    jsonObject,
                    nearbyPlaces);

            nearbyAdapter = new NearbyAddressAdapter(this, nearbyPlaces);
            nearbyListView.setAdapter(nearbyAdapter);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Requests 1 and 2 come from the home and work edit buttons. Within each case, break is
     * reached only for an OK result with data, and any other outcome returns, so the trailing
     * destination update runs only after an address was saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        String getAddress;

        switch (requestCode) {

            case 1:

                if (resultCode == Activity.RESULT_OK && intent != null) {

                    getAddress = intent.getStringExtra("address");
                    String placeId = intent.getStringExtra("place_id");
                    // Missing coordinate extras default to 0, so an absent pair stores LatLng(0,
                    // 0).
                    Double getLong = intent.getDoubleExtra("longitude", 0);
                    Double getLat = intent.getDoubleExtra("latitude", 0);

                    // String.valueOf turns a missing address or place id extra into the text
                    // "null", which is then shown and saved.
                    homeAddressView.setText(String.valueOf(getAddress));
                    homeAddressInput.setText(String.valueOf(getAddress));

                    session.setHomePlaceId(String.valueOf(placeId));
                    session.setHomeLatLng(new LatLng(getLat, getLong));
                    session.setHomeAddress(String.valueOf(getAddress));

                    break;
                }
                return;


            case 2:

                if (resultCode == Activity.RESULT_OK && intent != null) {

                    getAddress = intent.getStringExtra("address");
                    String placeId = intent.getStringExtra("place_id");
                    Double getLong = intent.getDoubleExtra("longitude", 0);
                    Double getLat = intent.getDoubleExtra("latitude", 0);

                    workAddressView.setText(String.valueOf(getAddress));
                    workAddressInput.setText(String.valueOf(getAddress));

                    session.setWorkPlaceId(String.valueOf(placeId));
                    session.setWorkLatLng(new LatLng(getLat, getLong));
                    session.setWorkAddress(String.valueOf(getAddress));

                    break;
                }
                return;

            default:
                return;
        }
        // Reached only through a break above: the newly saved home or work address also becomes
        // the current destination, with an empty name.
        session.setDestinationAddress(String.valueOf(getAddress));
        session.setDestinationName("");
    }

    /**
     * Dispatches by view id. Each clear button empties only its own input, and the home and work
     * rows return the saved address as an "auto" result.
     */
    @Override
    public void onClick(View view) {

        Intent i;
        int requestCode;

        switch (view.getId()) {
            case R.id.tvGetFareEst:

                // Without a current location, the fare-estimate action shows a prompt for the
                // pickup point instead of opening another places screen.
                if (currentLocation != null) {
                    Intent intent = new Intent(this, PlacesActivity.class);
                    startActivity(intent);
                } else {

                    AppUtils.showToast(getString(R.string.text_enter_pickup_location), PlacesActivity.this);

                }
                break;

            case R.id.imgClearDest:
                destinationInput.setText("");
                break;

            case R.id.imgClearHome:
                homeAddressInput.setText("");
                break;

            case R.id.imgClearWork:
                workAddressInput.setText("");
                break;

            case R.id.layoutHomeText:

                // An empty home row does nothing, so no result is set and the screen stays open.
                // The coordinates come from the session's stored home LatLng rather than the text,
                // and the name extra is left empty.
                if (homeAddressView.getText().length() > 0) {

                    session.setDestinationAddress(String.valueOf(homeAddressView.getText()));
                    session.setDestinationName(String.valueOf(homeAddressView.getText()));
                    selectedAddress = String.valueOf(homeAddressView.getText());
                    selectedPlaceId = session.getHomePlaceId();
                    i = new Intent();
                    i.putExtra("type", "auto");
                    i.putExtra("address", selectedAddress);
                    i.putExtra("place_id", selectedPlaceId);
                    i.putExtra("name", "");
                    i.putExtra("latitude", session.getHomeLatLng().latitude);
                    i.putExtra("longitude", session.getHomeLatLng().longitude);
                    setResult(
                            Activity.RESULT_OK,
                            i);
                    finish();

                }
                break;

            case R.id.layoutWorkText:

                // Mirrors the home row, using the saved work place id and work LatLng.
                if (workAddressView.getText().length() > 0) {

                    session.setDestinationAddress(String.valueOf(workAddressView.getText()));
                    session.setDestinationName(String.valueOf(workAddressView.getText()));
                    selectedAddress = String.valueOf(workAddressView.getText());
                    selectedPlaceId = session.getWorkPlaceId();
                    i = new Intent();
                    i.putExtra("type", "auto");
                    i.putExtra("address", selectedAddress);
                    i.putExtra("place_id", selectedPlaceId);
                    i.putExtra("name", "");
                    i.putExtra("latitude", session.getWorkLatLng().latitude);
                    i.putExtra("longitude", session.getWorkLatLng().longitude);
                    setResult(
                            Activity.RESULT_OK,
                            i);
                    finish();

                }
                break;

            // Request code 1 must match case 1 in onActivityResult, which writes the returned data
            // to the home fields and session.
            case R.id.btnEditHome:
                i = new Intent(this, SetAddressActivity.class);
                requestCode = 1;
                startActivityForResult(
                        i,
                        requestCode);
                break;

            // Request code 2 routes the returned data to the work fields and session.
            case R.id.btnEditWork:
                i = new Intent(this, SetAddressActivity.class);
                requestCode = 2;
                startActivityForResult(
                        i,
                        requestCode);
                break;
        }


    }


    /**
     * Order matters here. The session and current location are read before the nearby request and
     * the bounds bias that depend on them. The home and work fields are filled from saved
     * addresses before their listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places);

        activity = this;

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Clears any earlier selection so each creation starts with no chosen place.
        selectedAddress = null;
        selectedPlaceId = null;

        // The fragment is taken from activity_places; the listener attached to it is
        // placeListener.
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Register a listener to receive callbacks when a place has been selected.


        autocompleteFragment.setOnPlaceSelectedListener(placeListener);

        session = new UserSession(getApplicationContext());
        apiClient = new ApiClient(this);
        requestQueue = Volley.newRequestQueue(this);
        currentLocation = session.getCurrentLatLng();

        destinationInput = (AutoCompleteTextView) findViewById(R.id.etPopupDestination);
        homeAddressInput = (AutoCompleteTextView) findViewById(R.id.etHomeAddress);
        workAddressInput = (AutoCompleteTextView) findViewById(R.id.etWorkAddress);

        homeAddressView = (TextView) findViewById(R.id.tvHomeAddress);
        workAddressView = (TextView) findViewById(R.id.tvWorkAddress);

        homeAddressView.setText(session.getHomeAddress());
        homeTextLength = homeAddressView.getText().length();
        workAddressView.setText(session.getWorkAddress());
        workTextLength = workAddressView.getText().length();

        homeAddressInput.setText(session.getHomeAddress());
        workAddressInput.setText(session.getWorkAddress());

        homeTextLayout = (LinearLayout) findViewById(R.id.layoutHomeText);
        homeEditLayout = (LinearLayout) findViewById(R.id.layoutHomeEdit);
        workTextLayout = (LinearLayout) findViewById(R.id.layoutWorkText);
        workEditLayout = (LinearLayout) findViewById(R.id.layoutWorkEdit);

        homeTextLayout.setOnClickListener(this);
        workTextLayout.setOnClickListener(this);

        findViewById(R.id.imgClearDest).setOnClickListener(this);
        findViewById(R.id.imgClearHome).setOnClickListener(this);
        findViewById(R.id.imgClearWork).setOnClickListener(this);

        findViewById(R.id.btnEditHome).setOnClickListener(this);
        findViewById(R.id.btnEditWork).setOnClickListener(this);


        nearbyListView = (ListView) findViewById(R.id.nearByList);
        nearbyProgress = (ProgressBar) findViewById(R.id.pbNearby);

        // The nearby list: places around the current location (request 35).
        if (currentLocation != null) {
            nearbyProgress.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            // The coordinates are appended to the nearbySearch base as "lat,lng". For example,
            // -23.5 and -46.6 give the base followed by "-23.5,-46.6".
            params.put("url", new UrlConfig(this).nearbySearch + currentLocation.latitude + "," + currentLocation.longitude);
            // Id 35 ties the reply to the branch in onResponse. This activity is passed as both
            // the response and error callback.
            requestQueue.add(new ApiRequest(Method.GET, params, 35, this, this));
        }


        homeAddressInput.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Ignores suggestion taps that arrive while the activity is finishing.
                if (!activity.isFinishing()) {

                    // If no prediction is found, placeName stays null and null is stored as the
                    // home address. Choosing a suggestion hides the edit layout and shows the text
                    // layout.
                    PlaceAutocompleteAdapter.Prediction item = homeSuggestionAdapter.getPrediction(i);

                    String placeName = null;

                    if (item != null) {
                        placeName = String.valueOf(item.description);
                    }

                    session.setHomeAddress(placeName);
                    homeAddressView.setText(placeName);

                    homeEditLayout.setVisibility(View.GONE);
                    homeTextLayout.setVisibility(View.VISIBLE);

                }
            }
        });


        workAddressInput.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (!activity.isFinishing()) {

                    // Same flow as the home input, but writes to the work address and layouts.
                    PlaceAutocompleteAdapter.Prediction item = workSuggestionAdapter.getPrediction(i);

                    String placeName = null;

                    if (item != null) {
                        placeName = String.valueOf(item.description);
                    }

                    session.setWorkAddress(placeName);
                    workAddressView.setText(placeName);

                    workEditLayout.setVisibility(View.GONE);
                    workTextLayout.setVisibility(View.VISIBLE);

                }

            }
        });


        // Biases autocomplete results toward the bounds that LatLngBoundsHelper builds around the
        // current location.
        if (currentLocation != null)
            autocompleteFragment.setBoundsBias(LatLngBoundsHelper.toBounds(currentLocation));

        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (!activity.isFinishing()) {

                    // The adapter item is cast to int and used as the index into nearbyPlaces, so
                    // the adapter and the list must stay in step.
                    int index = (int) nearbyAdapter.getItem(position);

                    session.setDestinationAddress(nearbyPlaces.get(index).getAddress());
                    session.setDestinationName(nearbyPlaces.get(index).getName());

                    Intent intent = new Intent();

                    // Type "near" lets the caller tell a nearby pick from an "auto" pick. The
                    // place's name and address were also stored as the session destination just
                    // above.
                    intent.putExtra("type", "near");
                    intent.putExtra("address", nearbyPlaces.get(index).getAddress());
                    intent.putExtra("place_id", nearbyPlaces.get(index).getPlaceId());
                    intent.putExtra("name", nearbyPlaces.get(index).getName());
                    intent.putExtra("latitude", nearbyPlaces.get(index).getLatLng().latitude);
                    intent.putExtra("longitude", nearbyPlaces.get(index).getLatLng().longitude);
                    setResult(
                            Activity.RESULT_OK,
                            intent);
                    finish();
                }

            }
        });


    }

    /**
     * Method called on erroneous server response.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        // Shows the Volley error and dismisses the shared progress dialog; the nearby progress bar
        // keeps its current visibility.
        AppUtils.showVolleyError(error, this);
        AppUtils.dismissProgress();

    }

    /**
     * When the UI is hidden, the list view reference and the cache map are dropped, so onResponse
     * must look the list up again. Every other trim level only requests garbage collection.
     */
    @Override
    public void onTrimMemory(int i) {

        switch (i) {
            case TRIM_MEMORY_UI_HIDDEN:

                if (nearbyListView != null) {
                    nearbyListView = null;
                }
                if (cache != null) {
                    cache.clear();
                    cache = null;
                }
                break;
            default:
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so pending nearby requests are not processed after the
        // activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }
}
