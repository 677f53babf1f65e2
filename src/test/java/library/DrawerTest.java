/*
 * Drives the signed-in main screen under Robolectric against the Backend rule's server. Each test
 * signs one of two accounts in through SignedIn, starts MainDrawerActivity, taps drawer rows, and
 * checks both the screen reached and the server records it changed, read back through
 * backend.server.d. Drawer actions are posted with a delay, which tap covers by advancing the main
 * looper. Server replies are awaited with Backend.waitUntil. The last test opens
 * VehicleInformationActivity on its own, with no sign-in.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.br.urbamobi.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.model.MenuEntry;
import library.utils.UserSession;

/** The main screen (signed in, from the start): its drawer entries, device token, debts and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Login request bodies for SignedIn.as: ANA signs in by email and password, DIEGO by a social
     * id. The debt and emergency-contact tests use DIEGO because they need that account's own
     * data.
     */
    static final String ANA = "email=ana@example.com&password=123456&login_by=manual";
    static final String DIEGO = "social_unique_id=fb1004&login_by=facebook";

    @Rule
    public Backend backend = new Backend();
    private MainDrawerActivity main;
    private UserSession session;

    /**
     * Must run first in each test: it sets the session that later assertions read and the activity
     * that tap and the view lookups use.
     */
    private void start(String login) throws Exception {
        session = SignedIn.as(backend, login);
        main = SignedIn.start();
    }

    /** Taps the drawer row at the position (0 is the header) and lets its delayed action run. */
    private void tap(int position) {
        // The position is passed as both row position and id, so row 1 is the first entry below
        // the header.
        main.drawerList.performItemClick(null, position, position);
        // Advancing the paused main looper by 400 ms runs the action the row posts with a delay.
        // The screen or dialog lookups that follow depend on it having run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Reads the server's stored user at that index; index 0 is the record the ANA tests check
     * after changing it.
     */
    private JSONObject user(int index) {
        return backend.server.d.optJSONArray("users").optJSONObject(index);
    }

    @Test
    public void drawerListsPagesThenEmergencyThenLogoutAndRegistersTheDevice() throws Exception {
        start(ANA);
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header row, so the expected list is the eight entries below it,
        // in order.
        for (int i = 1; i < main.drawerList.getAdapter().getCount(); i++)
            titles.add(((MenuEntry) main.drawerList.getAdapter().getItem(i)).getTitle());
        assertEquals(Arrays.asList("Perfil", "Minhas reservas", "Pagamento", "Histórico", "Indique e ganhe",
                "Termos de uso", "Contatos de emergência", "Sair"), titles);
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.tvMenuName)).getText().toString());
        assertTrue(SignedIn.opensDrawer(main));
        SignedIn.shown(main.findViewById(R.id.ivMenuProfile));
        // The device token is sent in the background, so the test waits until the token held in
        // the session equals the one the server stored for the first user.
        Backend.waitUntil(() -> session.getDeviceToken().equals(user(0).optString("device_token")));
    }

    @Test
    public void profileShowsTheUserRefusesAnEmptyFieldAndSavesAnEdit() throws Exception {
        start(ANA);
        tap(1);
        ProfileActivity profile = (ProfileActivity) Backend.awaitNext();
        // No shown dialog holding a progress bar may still be showing once the profile has loaded.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.findViewById(R.id.ivProgressBar) != null && d.isShowing());
        EditText lastName = profile.findViewById(R.id.etProfileLastName);
        assertEquals("Ana", ((EditText) profile.findViewById(R.id.etProfileFirstName)).getText().toString());
        assertEquals("ana@example.com", ((EditText) profile.findViewById(R.id.etProfileEmail)).getText().toString());
        SignedIn.shown(profile.findViewById(R.id.ivProfile));
        // An empty last name must be refused locally with a toast and leave the screen open. Only
        // the second save, with a value, reaches the server and finishes the activity.
        lastName.setText("");
        profile.findViewById(R.id.btnProfileSave).performClick();
        assertEquals(profile.getString(R.string.text_enter_last_name), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        lastName.setText("Silva");
        profile.findViewById(R.id.btnProfileSave).performClick();
        Backend.waitUntil(profile::isFinishing);
        assertEquals("Silva", user(0).optString("last_name"));
    }

    @Test
    public void paymentEntryOpensThePaymentScreen() throws Exception {
        start(ANA);
        tap(3);
        // Payment is opened for a result, and 666 is the request code the main screen starts it
        // with.
        assertEquals(666, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void historyListsPastTrips() throws Exception {
        start(ANA);
        // Creates a trip directly on the server with the session token, bypassing the map screen,
        // and keeps its request_id for polling.
        String id = SignedIn.json(backend, "user/createrequest", "id=1&token=" + session.getSessionToken()
                + "&type=1&category_id=1&payment_mode=1&latitude=-23.55&longitude=-46.63&src_address=Rua+A").optString("request_id");
        // History is opened only once the server reports status 6 or above for this trip, and the
        // list must then hold exactly this one entry.
        Backend.waitUntil(() -> SignedIn.json(backend, "user/getrequest?id=1&token=" + session.getSessionToken()
                + "&request_id=" + id, null).optInt("status") >= 6);
        tap(4);
        HistoryActivity history = (HistoryActivity) Backend.awaitNext();
        ListView list = history.findViewById(R.id.lvHistory);
        // The adapter is set when the history reply arrives, so a null adapter means the list is
        // still loading.
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rua A", ((TextView) row.findViewById(R.id.tvTripPickup)).getText().toString());
        SignedIn.shown(row.findViewById(R.id.ivTripMap));
    }

    @Test
    public void referralShowsTheOwnCodeAndSharesIt() throws Exception {
        start(ANA);
        tap(5);
        ReferralActivity referral = (ReferralActivity) Backend.awaitNext();
        TextView code = referral.findViewById(R.id.tvReferralCode);
        // The code is filled in from the server reply, so sharing is pressed only after it
        // appears. The chooser's wrapped intent text must end with that code.
        Backend.waitUntil(() -> code.getText().toString().equals("ANA1"));
        referral.findViewById(R.id.btnShareClient).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("ANA1"));
        // With the server stopped, a fresh referral screen has no code loaded, so neither share
        // button may start an activity.
        backend.server.stop();
        ReferralActivity offline = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        offline.findViewById(R.id.btnShareClient).performClick();
        offline.findViewById(R.id.btnShareProvider).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void pageEntryShowsTheServerPage() throws Exception {
        start(ANA);
        tap(6);
        Dialog terms = ShadowDialog.getLatestDialog();
        TextView title = terms.findViewById(R.id.tvTermsTitle);
        // The dialog opens at once, but its title and content come from the server, hence the wait
        // before checking the content.
        Backend.waitUntil(() -> title.getText().toString().equals("Termos de uso"));
        assertTrue(((TextView) terms.findViewById(R.id.tvTermsContent)).getText().toString().contains("aceita estes termos"));
    }

    @Test
    public void emergencyEntryLoadsTheContactsPage() throws Exception {
        start(DIEGO);
        tap(7);
        EmergencyContactActivity contacts = (EmergencyContactActivity) Backend.awaitNext();
        String url = shadowOf((WebView) contacts.findViewById(R.id.webView)).getLastLoadedUrl();
        // The contacts page is a web view whose URL carries the user id and token. Fetching that
        // URL from the server must return a page naming the account's contact.
        assertTrue(url.contains("emergency_contacts?user_id=4&token="));
        assertTrue(SignedIn.call(backend, url, null).contains("Marta Rocha"));
    }

    @Test
    public void logoutGoesBackToTheLoginGateAndKeepsTheSettings() throws Exception {
        start(ANA);
        // Row 8 asks for confirmation first. Cancelling that dialog must not log out, and the next
        // tap must build a new dialog rather than reuse it.
        tap(8);
        AlertDialog closedWithBack = ShadowAlertDialog.getLatestAlertDialog();
        closedWithBack.cancel();
        tap(8);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline != closedWithBack);
        // Every network is marked disconnected so that confirming logout takes the no-internet
        // path and shows its toast instead of logging out.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> true);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Networks are reconnected before the final attempt, which again must show a fresh dialog.
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        tap(8);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offline);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The gate is started from the application context, so the intent is read from the
        // application's shadow, not the activity's.
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the local user id, and the server drops the stored token. The
        // emergency-contact switch and the 30-minute future-request setting stay as they were.
        assertEquals("", session.getUserId());
        assertFalse(user(0).has("token"));
        assertTrue(session.isEmergencyContactEnabled());
        assertEquals(30, session.getFutureRequestMinutes());
    }

    @Test
    public void pendingDebtShowsItsDialog() throws Exception {
        start(DIEGO);
        // The debt dialog appears after a server reply, so the test waits for a dialog holding the
        // total view. The amount is shown without padding to two decimals.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvPendingDebtTotal) != null);
        assertEquals("R$ 25.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPendingDebtTotal)).getText().toString());
    }

    @Test
    public void gpsOffAndNoNetworkShowTheirDialogs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is switched off before the activity starts, so the check made at start shows the
        // no-GPS alert.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(ANA);
        assertEquals(main.getString(R.string.dialog_no_gps_messgae), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both network infos and broadcasting a connectivity change makes the activity
        // see no network and show the second alert.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitUntil(() -> true);
        assertEquals(main.getString(R.string.dialog_no_inter_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void vehicleInformationSavesItsFourValues() {
        // Built directly, with no signed-in session or server involved.
        VehicleInformationActivity vehicle = Robolectric.buildActivity(VehicleInformationActivity.class).setup().get();
        ((EditText) vehicle.findViewById(R.id.carBranch)).setText("Fiat");
        ((EditText) vehicle.findViewById(R.id.carColor)).setText("Azul");
        ((EditText) vehicle.findViewById(R.id.carModel)).setText("Uno");
        ((EditText) vehicle.findViewById(R.id.carPlate)).setText("ABC1D23");
        vehicle.findViewById(R.id.confirm_vehicle_information).performClick();
        assertTrue(vehicle.isFinishing());
        // Reads the four keys from the userData preferences in the order branch, colour, model,
        // plate, and joins them with |. A key that was not written gives an empty field, e.g.
        // Fiat||Uno|ABC1D23.
        assertEquals("Fiat|Azul|Uno|ABC1D23", String.join("|", Arrays.asList("car_branch", "car_color", "car_model", "car_plate").stream()
                .map(k -> vehicle.getSharedPreferences("userData", 0).getString(k, "")).toArray(String[]::new)));
    }
}
