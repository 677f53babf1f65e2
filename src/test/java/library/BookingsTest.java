/*
 * Tests the scheduled-bookings screen reached from the drawer of a signed-in user. openBookings
 * can first create a future ride directly on the backend. It then opens the drawer's bookings
 * entry and waits until the list has an adapter. Each test then checks either the listed ride, its
 * details and cancellation, or the empty state.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.br.urbamobi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import library.fragments.BookingsFragment;
import library.utils.AppConstants;
import library.utils.UserSession;

/** Scheduled bookings from the drawer (signed in, from the start): list, details and cancel, empty state. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @Rule
    public Backend backend = new Backend();
    /**
     * Set by openBookings and reused later for the token in direct backend calls.
     */
    private UserSession session;

    /** Schedules a ride as the ride request screen does, then opens the bookings from the drawer. */
    private BookingsFragment openBookings(boolean scheduled) throws Exception {
        session = SignedIn.as(backend, DrawerTest.ANA);
        // The booking is created by a direct API call with a fixed pickup text and start time,
        // which the later assertions read back.
        if (scheduled)
            SignedIn.call(backend, "user/createfuturerequest", "id=1&token=" + session.getSessionToken() + "&type=1&category_id=1"
                    + "&payment_mode=1&latitude=-23.55&longitude=-46.63&src_address=Rua+B&start_time=2030-05-04+12:30&time_zone=America/Sao_Paulo");
        MainDrawerActivity main = SignedIn.start();
        // Position 2 of the drawer list is the entry that brings up the fragment under the
        // bookings tag.
        main.drawerList.performItemClick(null, 2, 2);
        // Runs the main looper's work that falls due within the next 400 ms before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        BookingsFragment bookings = (BookingsFragment) main.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_BOOKINGS_FRAGMENT);
        ListView list = bookings.getView().findViewById(R.id.my_trips);
        // The list gets its adapter asynchronously, so the helper waits for it before returning.
        Backend.waitUntil(() -> list.getAdapter() != null);
        return bookings;
    }

    @Test
    public void listsTheScheduledRidesAndGoesBackToTheMap() throws Exception {
        BookingsFragment bookings = openBookings(true);
        ListView list = bookings.getView().findViewById(R.id.my_trips);
        assertEquals(1, list.getAdapter().getCount());
        // The pickup text shown is the src_address sent when the booking was created.
        assertEquals("Rua B", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTripPickup)).getText().toString());
        MainDrawerActivity main = (MainDrawerActivity) bookings.getActivity();
        // The action menu button leaves the bookings screen for the map fragment, and after that
        // the drawer must still open.
        main.actionMenuButton.performClick();
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_MAP_FRAGMENT) != null);
        assertTrue(SignedIn.opensDrawer(main));
    }

    @Test
    public void detailsShowTheBookingAndCancelRemovesIt() throws Exception {
        ListView list = openBookings(true).getView().findViewById(R.id.my_trips);
        list.performItemClick(null, 0, 0);
        BookingDetailsActivity details = (BookingDetailsActivity) Backend.awaitNext();
        assertEquals("Rua B", ((TextView) details.findViewById(R.id.tvPickupAddr)).getText().toString());
        // The time field shows only the hour and minute of the stored start time.
        assertEquals("12:30", ((TextView) details.findViewById(R.id.pickUpTime)).getText().toString());
        details.findViewById(R.id.tvCancelRequest).performClick();
        // Cancelling first asks for confirmation, and the positive button sends the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(details::isFinishing);
        // After the cancel, the details screen finishes and starts the main drawer activity again.
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The backend's list of future requests is empty afterwards, which shows the cancel
        // reached the server.
        assertEquals(0, SignedIn.json(backend, "user/getfuturerequest", "id=1&token=" + session.getSessionToken())
                .optJSONArray("requests").length());
    }

    @Test
    public void noBookingsShowsTheEmptyState() throws Exception {
        View root = openBookings(false).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivNoBookings).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvNoTrips).getVisibility());
        // With no bookings, the list itself is hidden or gone rather than visible.
        assertTrue(root.findViewById(R.id.my_trips).getVisibility() != View.VISIBLE);
    }
}
