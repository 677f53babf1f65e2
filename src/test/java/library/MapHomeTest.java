/*
 * Exercises the map home inside MainDrawerActivity against the Backend rule's server, signed in
 * with the first account and placed by a fixed GPS fix. Setup waits for the map fragment's
 * GoogleMap and four markers, so each test starts from a loaded map. The request form is opened
 * through openRequest, which the now, scheduled, estimate and promo tests share. Results are
 * compared with the server's own replies, fetched again through SignedIn.json with the session
 * token.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.urbamobi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

import library.fragments.MapFragment;
import library.utils.AppConstants;
import library.utils.UserSession;

/** Map home, fare estimate and ride request, signed in as ana (id 1) at Praça da Sé. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {
    @Rule
    public Backend backend = new Backend();
    private final Context app = RuntimeEnvironment.getApplication();
    private MainDrawerActivity activity;
    private MapFragment map;
    private GoogleMap googleMap;
    private UserSession session;

    @Before
    public void signInAndOpenMap() throws Exception {
        session = SignedIn.as(backend, "email=ana@example.com&password=123456&login_by=manual");
        // The fix is stamped with the current wall-clock and elapsed times. It is set as the last
        // known GPS location before the activity starts, so the map opens at that point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = SignedIn.start();
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_MAP_FRAGMENT);
        ((MapView) map.getView().findViewById(R.id.mapView)).getMapAsync(m -> googleMap = m);
        // The wait ends once the async callback has delivered the map and the map holds four
        // markers.
        Backend.waitUntil(() -> googleMap != null && googleMap.getMarkers().size() == 4);
    }

    /** Opens the request form (now or scheduled) and picks the first category of the chosen service. */
    private View openRequest(int button) {
        map.getView().findViewById(button).performClick();
        // A scheduled request needs its confirm button pressed before the form fragment is added.
        if (button == R.id.btnSchedule) map.getView().findViewById(R.id.btnScheduleConfirm).performClick();
        Backend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(AppConstants.RIDE_REQUEST_TAG) != null);
        View form = activity.getSupportFragmentManager().findFragmentByTag(AppConstants.RIDE_REQUEST_TAG).getView();
        ((Spinner) form.findViewById(R.id.spinnerVehicleType)).setSelection(1);
        // Lets the selection's handling run before the form is returned.
        Backend.waitUntil(() -> true);
        return form;
    }

    @Test
    public void mapShowsPositionDriversAndServiceTypes() {
        LatLng target = googleMap.getCameraPosition().target;
        // Camera and session must match the fix, within 1e-4 degrees for the camera target and
        // 1e-6 for the stored location.
        assertEquals(-23.5505, target.latitude, 1e-4);
        assertEquals(-46.6333, target.longitude, 1e-4);
        assertEquals(-23.5505, session.getLocation().latitude, 1e-6);
        assertEquals(session.getSourceAddress(), ((TextView) map.getView().findViewById(R.id.tvPickupAddress)).getText().toString());
        assertTrue(session.getSourceAddress().length() > 0);
        GridView services = map.getView().findViewById(R.id.gvServices);
        assertEquals(2, services.getAdapter().getCount());
        // The two service rows must show different images.
        assertNotEquals(SignedIn.shown(services.getAdapter().getView(0, null, services).findViewById(R.id.imageProviderService1)),
                SignedIn.shown(services.getAdapter().getView(1, null, services).findViewById(R.id.imageProviderService1)));
    }

    @Test
    public void fareEstimateShowsDistanceTimeThenPriceAndHandsItsDestinationToTheRequest() throws Exception {
        map.getView().findViewById(R.id.btnFareEstimate).performClick();
        Activity estimate = Backend.next();
        assertTrue(estimate instanceof EstimatedRateActivity);
        estimate.findViewById(R.id.tvGetFareEst).performClick();
        // The destination search is answered with an address and coordinates in the extras the
        // screen reads, which starts the estimate request.
        Intent places = shadowOf(estimate).getNextStartedActivityForResult().intent;
        shadowOf(estimate).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra("address", "Av. Paulista, 1000")
                .putExtra("latitude", -23.5614).putExtra("longitude", -46.6559));
        TextView price = estimate.findViewById(R.id.tvEstimatedPrice);
        Backend.waitUntil(() -> price.getText().length() > 0);
        JSONObject route = SignedIn.json(backend, "user/get_distance_time?id=1&token=" + session.getSessionToken()
                + "&latitude=-23.5505&longitude=-46.6333&dest_latitude=-23.5614&dest_longitude=-46.6559", null);
        // Recomputes the expected fare from the server's route: 5, plus 1.8 per km, plus 0.3 per
        // whole minute, with a minimum of 8. For 3000 m and 650 s this is 5 + 5.4 + 0.3 × 10 =
        // 13.4, since the int division drops the 50 extra seconds. For 1000 m and 120 s the sum of
        // 7.4 is raised to 8.
        double fare = Math.max(8, 5 + 1.8 * route.getDouble("distance") / 1000 + 0.3 * (route.getInt("duration") / 60));
        assertEquals(route.getString("distance_text"), ((TextView) estimate.findViewById(R.id.tvEstimatedDistance)).getText().toString());
        assertEquals(route.getString("duration_text"), ((TextView) estimate.findViewById(R.id.tvETA)).getText().toString());
        // The fare is rounded to cents and shown with two decimals after the currency unit, so
        // 13.4 shows as 13.40.
        assertEquals(estimate.getString(R.string.payment_unit) + new DecimalFormat("0.00").format(Math.round(fare * 100) / 100.0),
                price.getText().toString());

        ((Spinner) estimate.findViewById(R.id.spinnerVehicleType)).setSelection(1);
        // Changing the category reloads the price, so the test waits for the price to show and the
        // progress bar to hide.
        Backend.waitUntil(() -> price.getVisibility() == View.VISIBLE && estimate.findViewById(R.id.pbEstimatedPrice).getVisibility() == View.GONE);
        estimate.findViewById(R.id.tvGetFareEstSetAdd).performClick();
        // Hands the estimate's result back to the main activity as the estimate screen's return.
        // The request form opened next must then show the estimated price label, showing the
        // destination came across.
        shadowOf(activity).receiveResult(estimate.getIntent(), Activity.RESULT_OK, shadowOf(estimate).getResultIntent());
        View form = openRequest(R.id.btnRequestNow);
        Backend.waitUntil(() -> activity.getString(R.string.ro_estimated_price).equals(((TextView) form.findViewById(R.id.tvEstimatedPriceInfo)).getText().toString()));
    }

    @Test
    public void rideRequestedNowIsAcceptedAndTripOpensWithItsDestination() {
        View form = openRequest(R.id.btnRequestNow);
        form.findViewById(R.id.btnServiceDestination).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("address", "Av. Paulista, 1000").putExtra("latitude", -23.5614).putExtra("longitude", -46.6559));
        Backend.waitUntil(() -> activity.getString(R.string.ro_estimated_price).equals(((TextView) form.findViewById(R.id.tvEstimatedPriceInfo)).getText().toString()));
        // Keeps only digits, commas and dots, then reads a comma as the decimal point.
        double price = Double.parseDouble(((TextView) form.findViewById(R.id.ftEstimatedPrice)).getText().toString().replaceAll("[^0-9,.]", "").replace(',', '.'));
        assertTrue(price > 0 && price < 100); // a few km across the centre
        form.findViewById(R.id.btnSendRequest).performClick();
        // A positive request id in the session means the request was sent, and the latest dialog
        // is then the contacting one.
        Backend.waitUntil(() -> session.getRequestId() > 0);
        Dialog contacting = ShadowDialog.getLatestDialog();
        assertTrue(contacting.isShowing());
        // Waits up to 30 s for the trip fragment, which appears once the request is accepted. The
        // contacting dialog must be gone by then.
        long end = System.currentTimeMillis() + 30000;
        while (activity.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_TRIP_FRAGMENT) == null
                && System.currentTimeMillis() < end) Backend.waitUntil(() -> true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_TRIP_FRAGMENT));
        assertTrue(MapFragment.requestStatus >= 2);
        assertTrue(!contacting.isShowing());
        GoogleMap[] trip = new GoogleMap[1];
        ((MapView) activity.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_TRIP_FRAGMENT).getView()
                .findViewById(R.id.maptrip)).getMapAsync(m -> trip[0] = m);
        // The trip map must carry a marker with the destination pin title, showing the destination
        // chosen in the form reached the trip.
        Backend.waitUntil(() -> trip[0] != null && trip[0].getMarkers().stream()
                .anyMatch(m -> activity.getString(R.string.text_destination_pin_title).equals(m.getTitle())));
    }

    @Test
    public void scheduledRequestIsSaved() throws Exception {
        openRequest(R.id.btnSchedule).findViewById(R.id.btnSendRequest).performClick();
        // The confirmation alert's message begins with the first part of the future-request text.
        // The server's list must then hold one request at the start time the session stored.
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(activity.getString(R.string.text_confirm_future_request_part_1)));
        JSONObject saved = SignedIn.json(backend, "user/getfuturerequest?id=1&token=" + session.getSessionToken(), null);
        assertEquals(1, saved.getJSONArray("requests").length());
        assertEquals(session.getStartTime(), saved.getJSONArray("requests").getJSONObject(0).getString("date_time"));
    }

    @Test
    public void expiredPromoCodeIsRefused() {
        View form = openRequest(R.id.btnRequestNow);
        TextView promoButton = form.findViewById(R.id.CodePromotional);
        promoButton.performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        TextView code = promo.findViewById(R.id.edtRegisterPromoCode);
        code.setText("EXPIRADO5");
        promo.findViewById(R.id.btnAddCode).performClick();
        // The server refuses the expired code; the dialog clears the field, and the form's promo
        // button keeps its default text.
        Backend.waitUntil(() -> code.length() == 0);
        assertEquals(activity.getString(R.string.text_insert_promo_code), promoButton.getText().toString());
    }
}
