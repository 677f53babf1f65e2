/*
 * Tests destination and home-address picking with the current position set. pickNearby waits until
 * a screen's nearby list has an adapter, checks that it holds two entries, taps one and returns
 * the result intent the screen set. The first test covers both ways PlacesActivity returns a
 * destination. The second goes from PlacesActivity to SetAddressActivity and back, then checks
 * that the chosen home lands in the session and on screen.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.br.urbamobi.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import library.utils.UserSession;

/** Destination search (nearby list, saved home) and saving the home address, at Avenida Paulista. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    @Rule
    public Backend backend = new Backend();
    private UserSession session;

    @Before
    public void signedInAtPaulista() throws Exception {
        session = SignedIn.as(backend, "email=ana@example.com&password=123456&login_by=manual");
        // Only the current position is set here; the autocomplete tests also set the session
        // location.
        session.setCurrentLatLng(new LatLng(-23.5614, -46.6559));
    }

    /** Waits for the nearby list of the screen, taps its row and returns the screen's result. */
    private static Intent pickNearby(Activity screen, int list, int row) {
        ListView nearby = screen.findViewById(list);
        Backend.waitUntil(() -> nearby.getAdapter() != null);
        assertEquals(2, nearby.getAdapter().getCount());
        // A null view is passed because the screens' click handling is driven by position and id,
        // both equal to the row here.
        nearby.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void destinationComesFromTheNearbyListOrTheSavedHome() {
        // Row 1 of the two nearby entries is MASP; row 0, used by the other test, is Avenida
        // Paulista.
        Intent result = pickNearby(Robolectric.buildActivity(PlacesActivity.class).setup().get(), R.id.nearByList, 1);
        assertEquals("near", result.getStringExtra("type"));
        assertEquals("p-masp", result.getStringExtra("place_id"));
        assertEquals("MASP", result.getStringExtra("name"));
        assertEquals(-46.656, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP, Brasil", session.getDestinationAddress());

        // The home is stored in the session before the next screen is built, so that screen reads
        // it when it is created.
        session.setHomeAddress("Rua Augusta, 100");
        session.setHomePlaceId("home-1");
        session.setHomeLatLng(new LatLng(-23.55, -46.65));
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        // Tapping the home row returns the saved home with type "auto", not "near".
        places.findViewById(R.id.layoutHomeText).performClick();
        result = shadowOf(places).getResultIntent();
        assertEquals("auto", result.getStringExtra("type"));
        assertEquals("Rua Augusta, 100", result.getStringExtra("address"));
        assertEquals("home-1", result.getStringExtra("place_id"));
        assertEquals(-23.55, result.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void homeAddressIsSetFromSetAddressAndKeptInTheSession() {
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        places.findViewById(R.id.btnEditHome).performClick();
        ShadowActivity.IntentForResult started = shadowOf(places).getNextStartedActivityForResult();
        // Editing the home opens SetAddressActivity with request code 1.
        assertEquals(1, started.requestCode);
        Activity setAddress = Robolectric.buildActivity(SetAddressActivity.class, started.intent).setup().get();
        Intent result = pickNearby(setAddress, R.id.nearByListAddress, 0);
        // Passing the pick back with RESULT_OK makes PlacesActivity store it as home and show it.
        shadowOf(places).receiveResult(started.intent, Activity.RESULT_OK, result);

        String paulista = "Av. Paulista - Bela Vista, São Paulo - SP, Brasil";
        assertEquals(paulista, session.getHomeAddress());
        assertEquals("p-paulista", session.getHomePlaceId());
        assertEquals(-23.5614, session.getHomeLatLng().latitude, 1e-9);
        assertEquals(paulista, ((TextView) places.findViewById(R.id.tvHomeAddress)).getText().toString());
        // Afterwards the destination address holds the same text as the home.
        assertEquals(paulista, session.getDestinationAddress());
    }
}
