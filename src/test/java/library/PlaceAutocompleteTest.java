/*
 * Drives the search-box autocomplete widget from PlacesActivity and SetAddressActivity, and the
 * app's PlaceAutocompleteAdapter, against the Backend server. choose runs the whole round trip: it
 * taps the fragment's view, builds the AutocompleteActivity from the recorded intent, types the
 * query, waits for predictions, taps the first, then hands the widget's result back to the calling
 * screen. Tests assert on the intent that screen finishes with and on what it wrote to the
 * session. The server can be stopped partway to reach the error paths.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.br.urbamobi.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import library.adapters.PlaceAutocompleteAdapter;
import library.utils.UserSession;

/** The search boxes' autocomplete widget, and the app's own prediction adapter, against the Places replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAutocompleteTest {
    @Rule
    public Backend backend = new Backend();
    private UserSession session;

    @Before
    public void signedInAtPaulista() throws Exception {
        session = SignedIn.as(backend, "email=ana@example.com&password=123456&login_by=manual");
        // Both the current position and the session location get the same point, so either one the
        // screens read gives it.
        session.setCurrentLatLng(new LatLng(-23.5614, -46.6559));
        session.setLocation(new LatLng(-23.5614, -46.6559));
    }

    /** Taps the screen's search box, types the query in the widget, picks the first prediction; returns the screen's result. */
    private Intent choose(Activity screen, String query, boolean serverDown) {
        // Robolectric records the widget's intent instead of launching it, so the widget is built
        // by hand just below.
        screen.getFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        AutocompleteActivity widget = Robolectric.buildActivity(AutocompleteActivity.class, started.intent).setup().get();
        // Relies on the widget's layout order: the first child of the content frame holds the
        // query field at index 0 and the prediction list at index 1.
        ViewGroup content = (ViewGroup) ((ViewGroup) widget.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText(query);
        RecyclerView list = (RecyclerView) content.getChildAt(1);
        Backend.waitUntil(() -> list.getChildCount() > 0);
        // Stopping the server only after predictions have loaded makes just the selected place's
        // lookup fail.
        if (serverDown) backend.server.stop();
        list.getChildAt(0).performClick();
        // The widget finishes asynchronously after the tap, so the result is read only once it is
        // finishing.
        Backend.waitUntil(widget::isFinishing);
        shadowOf(screen).receiveResult(started.intent, shadowOf(widget).getResultCode(), shadowOf(widget).getResultIntent());
        // Returns the result the calling screen set for itself, or null if it set none.
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void destinationFromTheSearchBox() {
        Intent result = choose(Robolectric.buildActivity(PlacesActivity.class).setup().get(), "masp", false);
        // The search box returns type "auto", while a pick from the nearby list returns "near".
        assertEquals("auto", result.getStringExtra("type"));
        assertEquals("p-masp", result.getStringExtra("place_id"));
        assertEquals(-46.656, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP, Brasil", session.getDestinationAddress());
    }

    @Test
    public void savedAddressFromTheSearchBox() {
        Intent result = choose(Robolectric.buildActivity(SetAddressActivity.class).setup().get(), "ibirapuera", false);
        assertEquals("p-ibirapuera", result.getStringExtra("place_id"));
        assertEquals("Av. Pedro Álvares Cabral - Vila Mariana, São Paulo - SP, Brasil", result.getStringExtra("address"));
    }

    @Test
    public void anErrorReachesOnError() {
        Activity screen = Robolectric.buildActivity(SetAddressActivity.class).setup().get();
        // With the server down, the screen sets no result, and the failure is logged under the
        // "Places" tag with a NoConnectionError.
        assertEquals(null, choose(screen, "masp", true));
        assertTrue(ShadowLog.getLogsForTag("Places").stream().anyMatch(l -> l.msg.contains("NoConnectionError")));
    }

    @Test
    public void adapterListsPredictions() throws Exception {
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(Robolectric.buildActivity(Activity.class).get(), android.R.layout.simple_list_item_1);
        android.widget.Filter filter = adapter.getFilter();
        // Filtering is started on its own thread; the wait covers both that thread ending and the
        // adapter reaching two predictions.
        Thread filtering = new Thread(() -> filter.filter("paulista"));
        filtering.start();
        Backend.waitUntil(() -> !filtering.isAlive() && adapter.getCount() == 2);
        assertEquals("p-paulista", adapter.getPrediction(0).placeId);
        backend.server.stop();
        filter.filter("masp");
        // With the server stopped, a new query empties the adapter, and getPrediction(0) then
        // returns null rather than throwing.
        Backend.waitUntil(() -> adapter.getCount() == 0);
        assertNull(adapter.getPrediction(0));
    }
}
