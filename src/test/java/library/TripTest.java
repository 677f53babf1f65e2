/*
 * Runs the trip and rating screens end to end under Robolectric against a local backend. Each test
 * signs in first, then either opens the trip fragment through openTrip or, in the full-ride test,
 * starts from the home map and goes through the request form. openTrip creates the ride with a
 * step of at most one second, waits until the request passes its first status, switches to the
 * requested step, hands the provider parsed from the create response to the drawer, and captures
 * the GoogleMap for marker and polyline checks. The helpers read the shared fields main, session
 * and map, so fragment, request and marker work only once these are set. Status changes are
 * awaited with Backend.waitUntil rather than asserted at once, because the backend moves them
 * along over time.
 */
package library;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.br.urbamobi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import library.fragments.TripFragment;
import library.network.ApiClient;
import library.utils.AppConstants;
import library.utils.UserSession;

/** The trip screen (driver, status, map, changes, contact, share) and the rating, as ana (id 1) from Praça da Sé. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * Each test gets its backend through this rule, and its server field is tuned and inspected
     * directly: stepMs, emergencySms and url().
     */
    @Rule
    public Backend backend = new Backend();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by SignedIn.start; every fragment lookup goes through this activity's fragment manager.
     */
    private MainDrawerActivity main;
    private UserSession session;
    /**
     * Stays null until the getMapAsync callback in openTrip fires, and marker() dereferences it
     * without a check.
     */
    private GoogleMap map;
    /**
     * When a test sets this to false before openTrip, signIn leaves the location manager with no
     * last known fix.
     */
    private boolean located = true;

    /** Signs ana in at Praça da Sé with the permissions the trip asks for. */
    private void signIn(long stepMs) throws Exception {
        // Set before the sign-in so that a ride created right after already runs at this step.
        backend.server.stepMs = stepMs;
        session = SignedIn.as(backend, DrawerTest.ANA);
        // Granted up front so the trip screen can read location and place calls without a prompt;
        // the call test revokes CALL_PHONE again to exercise the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CALL_PHONE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        // These coordinates match the origin that openTrip stores in the session and sends to
        // user/createrequest.
        if (located)
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A ride to Av. Paulista created on the backend, opened as the drawer does once a driver accepts; then each status lasts stepMs. */
    private View openTrip(long stepMs) throws Exception {
        // The step is capped at one second until the driver accepts. For example, openTrip(60000)
        // signs in with 1000 and openTrip(300) with 300.
        signIn(Math.min(stepMs, 1000));
        // The session gets the same origin and destination as the request below, so the screen and
        // the backend agree on both points.
        session.setLocation(new LatLng(-23.5505, -46.6333));
        session.setDestinationLatLng(new LatLng(-23.5614, -46.6559));
        main = SignedIn.start();
        // The response is used twice: for request_id here and as the provider source passed to
        // parseProvider below.
        JSONObject r = SignedIn.json(backend, "user/createrequest", "id=1&token=" + session.getSessionToken()
                + "&latitude=-23.5505&longitude=-46.6333&type=1&category_id=1&payment_mode=1&d_latitude=-23.5614&d_longitude=-46.6559");
        session.setRequestId(r.getInt("request_id"));
        Backend.waitUntil(() -> request().optInt("status") >= 2);
        // The full step is applied only after the acceptance wait, so that wait runs on the capped
        // step; with 60000 each later status then holds for a minute, long enough for the test to
        // act on the screen.
        backend.server.stepMs = stepMs;
        main.showProviderDetails(new ApiClient(app).parseProvider(r.toString()));
        // Both checks are needed because a fragment found by tag has no view until its view has
        // been created.
        Backend.waitUntil(() -> fragment(AppConstants.TAG_TRIP_FRAGMENT) != null && fragment(AppConstants.TAG_TRIP_FRAGMENT).getView() != null);
        View trip = fragment(AppConstants.TAG_TRIP_FRAGMENT).getView();
        ((MapView) trip.findViewById(R.id.maptrip)).getMapAsync(m -> map = m);
        Backend.waitUntil(() -> map != null);
        return trip;
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fetches the current state of the session's request from user/getrequest; tests read status,
     * dest_address, d_longitude, promo_code and payment_mode from it.
     */
    private JSONObject request() {
        return SignedIn.json(backend, "user/getrequest?id=1&token=" + session.getSessionToken() + "&request_id=" + session.getRequestId(), null);
    }

    /**
     * Casts to TextView, so it works only for ids whose view is a TextView or a subclass.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button, such as DialogInterface.BUTTON_POSITIVE, on the newest alert dialog.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Matches markers by the title taken from a string resource and returns the first match, or
     * null when none matches.
     */
    private Marker marker(int title) {
        for (Marker m : map.getMarkers()) if (main.getString(title).equals(m.getTitle())) return m;
        return null;
    }

    @Test
    public void appStartedDuringARideOpensTheTrip() throws Exception {
        // The request is created before any activity exists, so the check is whether a fresh start
        // finds the active ride by itself.
        signIn(300);
        JSONObject r = SignedIn.json(backend, "user/createrequest", "id=1&token=" + session.getSessionToken()
                + "&latitude=-23.5505&longitude=-46.6333&type=1&category_id=1&payment_mode=1");
        session.setRequestId(r.getInt("request_id"));
        Backend.waitUntil(() -> request().optInt("status") >= 2);
        // The ride is held at its current status for a minute so it cannot end before the activity
        // starts.
        backend.server.stepMs = 60000;
        main = SignedIn.start();
        Backend.waitUntil(() -> fragment(AppConstants.TAG_TRIP_FRAGMENT) != null);
    }

    @Test
    public void followsDriverThroughTheFourStepsOnTheMap() throws Exception {
        // Each status lasts 3.5 s, long enough for the loop below to see accepted, started and
        // arrived one after another.
        View trip = openTrip(3500);
        assertEquals("Paulo Mendes", text(trip, R.id.tvProviderName));
        assertEquals("FAB1C23", text(trip, R.id.tvTaxiNo));
        assertEquals("4.8", text(trip, R.id.tvRateStar));
        SignedIn.shown(trip.findViewById(R.id.ivProviderPhoto));
        for (int step : new int[]{R.string.text_job_accepted, R.string.text_provider_started, R.string.text_provider_arrvied}) {
            // The status strings are resources passed through TripFragment.fromHtml, so the
            // expected value is the rendered text, not the raw resource.
            String expected = TripFragment.fromHtml(main.getString(step)).toString();
            Backend.waitUntil(() -> text(trip, R.id.tvStatus).equals(expected));
        }
        assertTrue(text(trip, R.id.tvEstimatedTime).endsWith(main.getString(R.string.eta_text)));
        assertNotNull(marker(R.string.text_drive_location));
        assertTrue(marker(R.string.text_origin_pin_title).isVisible());
        assertNotNull(marker(R.string.text_destination_pin_title));
        assertFalse(map.getPolylines().isEmpty());
        // Once the trip starts, the user's own marker is expected to show, the origin pin to hide
        // and cancelling to be gone.
        String started = TripFragment.fromHtml(main.getString(R.string.text_trip_started)).toString();
        Backend.waitUntil(() -> text(trip, R.id.tvStatus).equals(started));
        Backend.waitUntil(() -> marker(R.string.text_my_location).isVisible());
        assertFalse(marker(R.string.text_origin_pin_title).isVisible());
        assertEquals(View.GONE, trip.findViewById(R.id.btnCancelTrip).getVisibility());
    }

    @Test
    public void cancelShowsTheFeeAndCancelsTheRequest() throws Exception {
        View trip = openTrip(60000);
        // Kept here because cancelling resets the session's request id to -1, as asserted below.
        int rideId = session.getRequestId();
        trip.findViewById(R.id.btnCancelTrip).performClick();
        // The fee is written with a decimal comma, as in the app's Portuguese formatting.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("5,00"));
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity restarted = Backend.awaitNext();
        assertTrue(restarted instanceof MainDrawerActivity);
        assertEquals(-1, session.getRequestId());
        // The cancelled ride is no longer served as a request: the backend answers with error code
        // 408.
        assertEquals(408, SignedIn.json(backend, "user/getrequest?id=1&token=" + session.getSessionToken() + "&request_id=" + rideId, null).getInt("error_code"));
    }

    @Test
    public void changesDestinationPromoCodeAndPaymentMode() throws Exception {
        View trip = openTrip(60000);
        trip.findViewById(R.id.btInsertDestination).performClick();
        // The destination picker is started for a result, and the test answers it with the address
        // and coordinates the app would receive.
        Intent places = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra("address", "Rua Augusta, 500")
                .putExtra("place_id", "augusta").putExtra("latitude", -23.5540).putExtra("longitude", -46.6520));
        Backend.waitUntil(() -> main.getString(R.string.destino_atualizado).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rua Augusta, 500", request().getString("dest_address"));
        // Checked with a tolerance of 1e-6 degrees because the position is a double.
        assertEquals(-23.5540, marker(R.string.text_destination_pin_title).getPosition().latitude, 1e-6);
        // The second pick carries only a place id, so its coordinates have to be looked up; this
        // property points that lookup at the local server and is cleared afterwards so later tests
        // use the default.
        System.setProperty("places.url", backend.server.url() + "maps/api/place/");
        trip.findViewById(R.id.btInsertDestination).performClick();
        places = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra("address", "MASP").putExtra("place_id", "p-masp"));
        // Compared exactly, so the longitude found for the place id must reach the request
        // unchanged.
        Backend.waitUntil(() -> request().optDouble("d_longitude") == -46.6560);
        System.clearProperty("places.url");

        trip.findViewById(R.id.CodePromotional).performClick();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(promo).getView()).setText("BEMVINDO10");
        answer(DialogInterface.BUTTON_POSITIVE);
        Backend.waitUntil(() -> "BEMVINDO10".equals(request().optString("promo_code")));
        assertEquals(main.getString(R.string.text_change_promo_code), text(trip, R.id.CodePromotional));

        // Each payment layout maps to a mode: the card layout to 0 and the voucher layout to 2.
        trip.findViewById(R.id.layoutCard).performClick();
        Backend.waitUntil(() -> request().optInt("payment_mode") == 0);
        Backend.waitUntil(() -> trip.findViewById(R.id.imgSelectedCard).getVisibility() == View.VISIBLE);
        assertEquals(0, session.getPaymentMode());
        trip.findViewById(R.id.layoutVoucher).performClick();
        Backend.waitUntil(() -> request().optInt("payment_mode") == 2);
    }

    @Test
    public void promoCodeBeforeAnyLocationFix() throws Exception {
        // The session still gets a location from openTrip, but no location fix exists, so the
        // promo code path runs without one.
        located = false;
        View trip = openTrip(60000);
        trip.findViewById(R.id.CodePromotional).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("BEMVINDO10");
        answer(DialogInterface.BUTTON_POSITIVE);
        Backend.waitUntil(() -> "BEMVINDO10".equals(request().optString("promo_code")));
    }

    @Test
    public void statusPollingGoesOnAfterAFailedPoll() throws Exception {
        View trip = openTrip(60000);
        // Holding the server's monitor for 12 s makes any request that needs it wait, so at least
        // one status poll fails in the meantime.
        Thread busy = new Thread(() -> {
            synchronized (backend.server) {
                try {
                    Thread.sleep(12000); // a status request sent meanwhile times out, retry included
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        busy.start();
        while (busy.isAlive()) Backend.waitUntil(() -> true);
        // Shortening the step lets the ride run to its end; the feedback fragment appears only if
        // polling resumed after the failure.
        backend.server.stepMs = 300;
        Backend.waitUntil(() -> fragment(AppConstants.TAG_FEEDBACK_FRAGMENT) != null);
    }

    @Test
    public void callsTheDriverOpensWhatsAppAndSendsTheEmergencySms() throws Exception {
        View trip = openTrip(60000);
        // With the permission denied, the first click must ask for CALL_PHONE instead of dialling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);
        trip.findViewById(R.id.btnCall).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(CALL_PHONE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        trip.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the driver's phone from the backend data, and the messaging link below
        // uses the same number.
        assertEquals("tel:11970000011", call.getDataString());
        trip.findViewById(R.id.btnZap).performClick();
        Intent zap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://api.whatsapp.com/send?phone=11970000011&text=" + main.getString(R.string.hello), zap.getDataString());
        trip.findViewById(R.id.fabCallEmergencyContacts).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The backend records each emergency SMS, and the record must carry the current request
        // id.
        Backend.waitUntil(() -> backend.server.emergencySms.size() == 1);
        assertEquals(String.valueOf(session.getRequestId()), backend.server.emergencySms.get(0).getString("request_id"));
    }

    @Test
    public void sharesTheRoute() throws Exception {
        openTrip(60000);
        // Built only after openTrip, so the session already holds the share URL that the web view
        // is expected to load.
        ShareRouteActivity share = Robolectric.buildActivity(ShareRouteActivity.class).setup().get();
        WebView web = share.findViewById(R.id.webView);
        Backend.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(session.getShareRouteUrl(), shadowOf(web).getLastLoadedUrl());
        // Fetching the share page directly shows that the URL leads to the live ride and names its
        // driver.
        assertTrue(SignedIn.call(backend, session.getShareRouteUrl(), null).contains("Paulo"));
    }

    @Test
    public void ratingWithNoStarsIsRefused() throws Exception {
        // A 300 ms step runs the ride through to the rating stage within a few seconds.
        openTrip(300);
        Backend.waitUntil(() -> fragment(AppConstants.TAG_FEEDBACK_FRAGMENT) != null);
        View feedback = fragment(AppConstants.TAG_FEEDBACK_FRAGMENT).getView();
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.error_empty_rating), ShadowToast.getTextOfLatestToast());
        // The refused rating leaves the ride at status 6, still waiting to be rated.
        assertEquals(6, request().getInt("status"));
    }

    @Test
    public void wholeRideFromTheRequestToTheRating() throws Exception {
        signIn(3500);
        main = SignedIn.start();
        View home = fragment(AppConstants.TAG_MAP_FRAGMENT).getView();
        // The request button is used only after the app has stored a location fix in the session.
        Backend.waitUntil(() -> session.getLocation() != null);
        home.findViewById(R.id.btnRequestNow).performClick();
        Backend.waitUntil(() -> fragment(AppConstants.RIDE_REQUEST_TAG) != null);
        View form = fragment(AppConstants.RIDE_REQUEST_TAG).getView();
        ((android.widget.Spinner) form.findViewById(R.id.spinnerVehicleType)).setSelection(1);
        // A condition that is already true gives the looper one pass, letting the spinner
        // selection settle before the request is sent.
        Backend.waitUntil(() -> true);
        form.findViewById(R.id.btnSendRequest).performClick();
        long end = System.currentTimeMillis() + 40000;
        while (fragment(AppConstants.TAG_FEEDBACK_FRAGMENT) == null && System.currentTimeMillis() < end) Backend.waitUntil(() -> true);
        View feedback = fragment(AppConstants.TAG_FEEDBACK_FRAGMENT).getView();
        assertEquals("Paulo Mendes", text(feedback, R.id.tvClientName));
        // The toolbar title joins the car model and the plate with " - ".
        assertEquals("Chevrolet Onix Prata - FAB1C23", text(main.toolbarLayout, R.id.tvTitle));
        // Read before submitting, because the rating clears the request id from the session.
        int rideId = session.getRequestId();
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.etComment)).setText("Ótima viagem");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // After the rating, the app is expected to clear the request, drop the feedback screen and
        // return to the map.
        Backend.waitUntil(() -> session.getRequestId() == -1 && fragment(AppConstants.TAG_MAP_FRAGMENT) != null
                && fragment(AppConstants.TAG_FEEDBACK_FRAGMENT) == null);
        // Status 7 means the backend accepted the rating.
        assertEquals(7, SignedIn.json(backend, "user/getrequest?id=1&token=" + session.getSessionToken() + "&request_id=" + rideId, null).getInt("status"));
    }
}
