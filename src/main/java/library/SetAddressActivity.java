/*
 * Lets the user pick an address, either from a places autocomplete widget or from a list of places
 * near the stored current location, and returns the choice to the caller as a RESULT_OK intent
 * before finishing. onCreate sends a GET request with code 35 only when a current location is
 * stored. onResponse parses that reply into nearbyPlaces and binds the list to it through a new
 * adapter. Both pick paths write the chosen address and name into UserSession before building the
 * result, whose extras are type ("auto" or "near"), address, place_id, name, latitude and
 * longitude. onTrimMemory can drop the list view, so onResponse looks views up again before using
 * them.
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
import android.widget.ListView;
import android.widget.ProgressBar;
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
import library.models.NearbyPlace;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.LatLngBoundsHelper;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class SetAddressActivity extends BaseActivity implements ComponentCallbacks2, View.OnClickListener, ResponseCallback {

    Activity activity;
    RequestQueue requestQueue;
    /**
     * Parses the code-35 nearby reply into NearbyPlace objects in onResponse.
     */
    public ApiClient nearbyFetcher;
    UserSession preferences;
    /**
     * Read once from the session in onCreate; when null, no nearby request is sent and the
     * autocomplete gets no bounds bias.
     */
    private LatLng currentLatLng;
    /**
     * Reset to null in onCreate and filled when the autocomplete returns a place.
     */
    String selectedAddress = null,selectedPlaceId = null;
    private AutoCompleteTextView addressInput;
    private ListView nearbyListView;
    private ProgressBar progressBar;
    private NearbyAddressAdapter nearbyAdapter;
    /**
     * Cleared and set to null in onTrimMemory when the UI is hidden.
     */
    private HashMap<String, String> cachedUrls;
    /**
     * Rebuilt on every code-35 reply; the list click handler indexes into it with the value the
     * adapter returns for a row.
     */
    ArrayList<NearbyPlace> nearbyPlaces;

    /**
     * Errors from the autocomplete are only logged, so the screen stays open and the user can try
     * again.
     */
    PlaceSelectionListener placeSelectionListener = new PlaceSelectionListener() {
        @Override
        public void onError(Status status) {
            Log.i("Places", "An error occurred: " + status);
        }

        @Override
        public void onPlaceSelected(Place place) {
            // The session is written before the null check, so a null place clears the stored
            // address and name to null instead of keeping earlier values.
            preferences.setSelectedAddress(place != null ? String.valueOf(place.getAddress()) : null);
            preferences.setSelectedPlaceName(place != null ? String.valueOf(place.getName()) : null);
            if (place != null){
                selectedAddress = (String) place.getAddress();
                selectedPlaceId = place.getId();
                // The result has to be set before finish() so that it reaches the calling
                // activity.
                setPlaceResult(place);
                finish();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.text_address_location_not_found), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Expects a non-null place with a LatLng; the listener checks for null before calling.
     * setResult only records the intent, and the following finish() delivers it.
     */
    private void setPlaceResult(Place place){
        Intent intent = new Intent();
        intent.putExtra("type", "auto");
        intent.putExtra("address", place.getAddress());
        intent.putExtra("place_id", place.getId());
        intent.putExtra("name", place.getName());
        intent.putExtra("latitude", place.getLatLng().latitude);
        intent.putExtra("longitude", place.getLatLng().longitude);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Empties only the text field; nothing already stored in the session is cleared.
        if (view.getId() == R.id.imgClearAddress) {
            this.addressInput.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        selectedAddress = null;
        selectedPlaceId = null;
        activity = this;
        this.preferences = new UserSession(getApplication());
        nearbyFetcher = new ApiClient(this);
        requestQueue = Volley.newRequestQueue(this);
        // The location comes from the session; this screen makes no location request of its own.
        this.currentLatLng = this.preferences.getCurrentLatLng();
        this.addressInput = ((AutoCompleteTextView)findViewById(R.id.etPopupAddress));
        this.nearbyListView = ((ListView)findViewById(R.id.nearByListAddress));
        this.progressBar = ((ProgressBar)findViewById(R.id.pbNearbyAddress));
        findViewById(R.id.imgClearAddress).setOnClickListener(this);
        // The nearby list: places around the current location (request 35).
        if (this.currentLatLng != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            // The query URL is the nearbySearch base followed by "lat,lng". For example, latitude
            // -23.5 and longitude -46.6 give base + "-23.5,-46.6".
            params.put("url", new UrlConfig(this).nearbySearch + currentLatLng.latitude + "," + currentLatLng.longitude);
            // Code 35 is the value onResponse checks to recognise this reply, and this activity
            // receives both the success and the error callbacks.
            requestQueue.add(new ApiRequest(Method.GET, params, 35, this, this));
        }
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(this.placeSelectionListener);

        if (this.currentLatLng != null){
            // Biases autocomplete results toward an area around the current location.
            autocompleteFragment.setBoundsBias(LatLngBoundsHelper.toBounds(this.currentLatLng));
        }

        this.nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops a further tap from building a second result once finish has started.
                if(!activity.isFinishing()){
                    // The adapter's getItem yields an Integer, which serves as the index into
                    // nearbyPlaces rather than the place itself.
                    int i = (Integer)SetAddressActivity.this.nearbyAdapter.getItem(position);
                    SetAddressActivity.this.preferences.setSelectedAddress(SetAddressActivity.this.nearbyPlaces.get(i).getAddress());
                    SetAddressActivity.this.preferences.setSelectedPlaceName(SetAddressActivity.this.nearbyPlaces.get(i).getName());
                    Intent intent = new Intent();
                    intent.putExtra("type", "near");
                    intent.putExtra("address", SetAddressActivity.this.nearbyPlaces.get(i).getAddress());
                    intent.putExtra("place_id", SetAddressActivity.this.nearbyPlaces.get(i).getPlaceId());
                    intent.putExtra("name", SetAddressActivity.this.nearbyPlaces.get(i).getName());
                    intent.putExtra("latitude", SetAddressActivity.this.nearbyPlaces.get(i).getLatLng().latitude);
                    intent.putExtra("longitude", SetAddressActivity.this.nearbyPlaces.get(i).getLatLng().longitude);
                    SetAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                    SetAddressActivity.this.finish();
                }
            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The error goes to AppUtils, which shows it and dismisses its progress dialog.
        AppUtils.showVolleyError(error,this);
        AppUtils.dismissProgress();
    }

    @Override
    public void onTrimMemory(final int level) {
        // When the UI is hidden, the list view and URL cache references are dropped; at any other
        // level a garbage collection is requested instead.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (this.nearbyListView != null) {
                this.nearbyListView = null;
            }

            if (this.cachedUrls != null) {
                this.cachedUrls.clear();
                this.cachedUrls = null;
            }
        } else {
            // Ask the runtime to reclaim memory.
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (requestCode == 35) {
            // onTrimMemory may have nulled these views, so they are found again before they are
            // shown or filled.
            if (this.progressBar == null){
                this.progressBar = ((ProgressBar)findViewById(R.id.pbNearbyAddress));
            }
            if (this.nearbyListView == null){
                this.nearbyListView = ((ListView)findViewById(R.id.nearByListAddress));
            }

            this.progressBar.setVisibility(View.GONE);
            this.nearbyListView.setVisibility(View.VISIBLE);
            // A fresh list on each reply means entries from an earlier reply are not kept;
            // parseNearbyPlaces fills it in place.
            this.nearbyPlaces = new ArrayList<>();
            this.nearbyFetcher.parseNearbyPlaces(response, this.nearbyPlaces);
            this.nearbyAdapter = new NearbyAddressAdapter(this, this.nearbyPlaces);
            this.nearbyListView.setAdapter(this.nearbyAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that no further queued requests are processed once the
        // activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }
}
