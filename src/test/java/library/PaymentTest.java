/*
 * Exercises the payment-mode screen and the add-card screen under Robolectric against the local
 * server held by the Backend rule. Each test signs in through SignedIn, can register extra cards
 * straight on the server, builds the activity, then polls with Backend.waitUntil until the
 * asynchronous loads reach the card list or the mode radio group. Assertions check both the UI
 * (toasts, visibility, checked states, the session) and the server's own card list, read back
 * through serverCards, which needs session to be set first. The type and submitCard helpers accept
 * either an Activity or a Dialog, because cards are added from both.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.br.urbamobi.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

import library.models.Card;
import library.utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The rule's server holds the data (server.d) that some tests change before a screen loads it.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Set by open or directly by a test; serverCards reads its token, so it must be assigned
     * before that helper runs.
     */
    private UserSession session;

    /** ana signed in, with her cards and the payment modes loaded on the screen. */
    private ViewPaymentActivity open(String... extraCards) throws Exception {
        // The wait below expects the signed-in account to already hold exactly one card before any
        // extra ones are added.
        session = SignedIn.as(backend, "email=ana@example.com&password=123456");
        for (String number : extraCards)
            SignedIn.call(backend, "user/addcardtoken", "id=1&token=" + session.getSessionToken() + "&card_type=MasterCard&card_number=" + number);
        // setup() runs create, start and resume, but the card and mode lists arrive
        // asynchronously, hence the wait that follows.
        ViewPaymentActivity screen = Robolectric.buildActivity(ViewPaymentActivity.class).setup().get();
        // Waits for both loads, the card rows (existing card plus the extra ones) and the mode
        // buttons, so a test can tap either at once; with no enabled mode the second condition
        // never holds.
        Backend.waitUntil(() -> list(screen).getAdapter().getCount() == 1 + extraCards.length && modes(screen).getChildCount() > 0);
        return screen;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listViewPayment);
    }

    /** A row of the card list, shown (card mode) and laid out. */
    private static View row(Activity screen, int position) {
        // Clicking the mode button with id 0 makes the card area visible, and idling the main
        // looper lets the ListView lay out; without it getChildAt can return null. Positions index
        // visible children, so they match adapter positions only while the list is not scrolled.
        modes(screen).findViewById(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(screen).getChildAt(position);
    }

    private static RadioGroup modes(Activity screen) {
        return screen.findViewById(R.id.radioGroup);
    }

    /**
     * optJSONArray yields null if the reply has no "cards" key. Tests treat index 0 as the
     * account's original card and 1 as the one added after it.
     */
    private JSONArray serverCards() {
        return SignedIn.json(backend, "user/cards?id=1&token=" + session.getSessionToken(), null).optJSONArray("cards");
    }

    /**
     * Dialog and Activity share no findViewById interface, hence the instanceof switch; any other
     * object fails the cast with ClassCastException.
     */
    private static void type(Object screen, int id, String text) {
        EditText field = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        field.setText(text);
    }

    /**
     * Returns the latest toast, which is the validation message shown synchronously by the click;
     * if the click shows no toast, an earlier toast's text comes back instead.
     */
    private static String submitCard(Object screen, int button, String number, String month, String year, String cvc) {
        type(screen, R.id.edtRegisterCreditCardNumber, number);
        type(screen, R.id.edtRegisterexpMonth, month);
        type(screen, R.id.edtRegisterexpYear, year);
        type(screen, R.id.edtRegistercvc, cvc);
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(button) : ((Activity) screen).findViewById(button)).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void choosesThePaymentModeFromTheEnabledOnes() throws Exception {
        ViewPaymentActivity screen = open();
        RadioGroup modes = modes(screen);
        View cardArea = screen.findViewById(R.id.areaCardOptions);
        // Button ids are the mode numbers that reach the session: id 1 starts checked, and
        // clicking id 3 then saving stores 3.
        assertEquals(6, modes.getChildCount()); // card, cash, machine, each with a divider
        assertEquals(1, modes.getCheckedRadioButtonId());
        assertEquals("Dinheiro", ((TextView) modes.findViewById(1)).getText().toString());
        // The card area stays hidden unless card mode (id 0) is selected.
        assertEquals(View.GONE, cardArea.getVisibility());

        modes.findViewById(0).performClick();
        assertEquals(View.VISIBLE, cardArea.getVisibility());
        modes.findViewById(3).performClick();
        // Mode 3 hides the card area with INVISIBLE rather than GONE, so its layout space is kept.
        assertEquals(View.INVISIBLE, cardArea.getVisibility());
        // Saving stores the checked button's id as the payment mode and closes the screen.
        screen.findViewById(R.id.btnChangePayment).performClick();
        assertEquals(3, session.getPaymentMode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doneWithNoEnabledPaymentModeKeepsTheStoredOne() throws Exception {
        JSONObject modes = backend.server.d.getJSONObject("payment_settings");
        // All three mode flags are cleared before sign-in, so the screen loads with no mode button
        // at all.
        for (String key : new String[] {"payment_card", "payment_money", "payment_machine"})
            modes.put(key, 0);
        session = SignedIn.as(backend, "email=ana@example.com&password=123456");
        ViewPaymentActivity screen = Robolectric.buildActivity(ViewPaymentActivity.class).setup().get();
        // open cannot be used because its wait needs at least one mode button; the private
        // paymentOptions field, read by reflection, turns non-null once the settings have loaded.
        Backend.waitUntil(() -> ReflectionHelpers.getField(screen, "paymentOptions") != null);
        screen.findViewById(R.id.btnChangePayment).performClick();
        assertTrue(screen.isFinishing());
        // The stored mode stays at 1, the same value the first test sees checked by default.
        assertEquals(1, session.getPaymentMode());
    }

    @Test
    public void addPaymentTakesAScannedOrPastedNumberWhole() throws Exception {
        SignedIn.as(backend, "email=ana@example.com&password=123456");
        AddPaymentActivity screen = Robolectric.buildActivity(AddPaymentActivity.class).setup().get();
        CreditCard card = new CreditCard();
        card.cardNumber = "4242424242424242";
        // Request code 111 is the one the cancelled-scan test starts the scanner with. The 16
        // digits come back in groups of four, "4242424242424242" becoming "4242-4242-4242-4242",
        // and focus moves on to the month field.
        screen.onActivityResult(111, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        assertEquals("4242-4242-4242-4242", ((EditText) screen.findViewById(R.id.edtRegisterCreditCardNumber)).getText().toString());
        assertTrue(screen.findViewById(R.id.edtRegisterexpMonth).hasFocus());
    }

    @Test
    public void listsAndAddsACardValidatedByStripe() throws Exception {
        ViewPaymentActivity screen = open();
        View row = row(screen, 0);
        // Only the last four digits are shown, after three masked groups.
        assertEquals("**** **** **** 4242", ((TextView) row.findViewById(R.id.tvNo)).getText().toString());

        screen.findViewById(R.id.tvAddNewPayment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The holder name is typed once; the dialog keeps it across the failed submissions below.
        type(dialog, R.id.edtCreditCardHolder, "ANA SOUZA");
        // Each failing submission changes a single field: a number with a wrong last digit, a year
        // in the past, a one-digit code. Each leaves the dialog open with its own toast.
        assertEquals("Cartão inválido", submitCard(dialog, R.id.btnAddPayment, "4111111111111112", "12", "2035", "123"));
        assertEquals("Validade inválida", submitCard(dialog, R.id.btnAddPayment, "4111111111111111", "12", "2001", "123"));
        assertEquals("Código de segurança inválido", submitCard(dialog, R.id.btnAddPayment, "4111111111111111", "12", "2035", "1"));
        // The valid submission completes asynchronously, so the outcome is awaited through the
        // list count instead of this call's return value.
        submitCard(dialog, R.id.btnAddPayment, "4111111111111111", "12", "2035", "123");

        Backend.waitUntil(() -> list(screen).getAdapter().getCount() == 2);
        assertEquals("Cartão adicionado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The server derives the last four digits and the brand from the number,
        // "4111111111111111" giving "1111" and "VISA".
        JSONObject added = serverCards().getJSONObject(1);
        assertEquals("1111", added.getString("last_four"));
        assertEquals("VISA", added.getString("card_type"));
    }

    @Test
    public void addsACartoCardWithItsPassword() throws Exception {
        // Turning payment_carto on before the screen opens adds a mode button with id 2.
        backend.server.d.getJSONObject("payment_settings").put("payment_carto", 1);
        ViewPaymentActivity screen = open();
        modes(screen).findViewById(0).performClick();
        screen.findViewById(R.id.tvAddNewPayment).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.linearCvvDate).getVisibility());
        // Dismissed so that the next getLatestDialog returns the dialog opened for the other mode.
        ShadowDialog.getLatestDialog().dismiss();
        modes(screen).findViewById(2).performClick();
        screen.findViewById(R.id.tvAddNewPayment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvPassword).getVisibility());
        // In mode 2 the dialog swaps the expiry and code row for a password field.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.linearCvvDate).getVisibility());

        type(dialog, R.id.edtCreditCardHolder, "ANA SOUZA");
        type(dialog, R.id.edtRegisterCreditCardNumber, "5555555555554444");
        type(dialog, R.id.tvPassword, "9876");
        // Submitted with only holder, number and password; no expiry or code is typed, yet the
        // card is still added.
        dialog.findViewById(R.id.btnAddPayment).performClick();

        Backend.waitUntil(() -> list(screen).getAdapter().getCount() == 2);
        JSONObject added = serverCards().getJSONObject(1);
        // The stored card is tagged with the "carto" gateway, and the brand MASTERCARD comes from
        // the number.
        assertEquals("carto", added.getString("gateway"));
        assertEquals("MASTERCARD", added.getString("card_type"));
    }

    @Test
    public void setsTheDefaultCardAndDeletingItMovesTheDefaultToTheOther() throws Exception {
        ViewPaymentActivity screen = open("5555555555554444");
        // Tapping the radio on the second row asks the server to make that card the default.
        row(screen, 1).findViewById(R.id.rbCard).performClick();

        Backend.waitUntil(() -> ((Card) list(screen).getAdapter().getItem(1)).isDefault());
        // row() is called again so the check state is read from a freshly laid-out row.
        assertTrue(((RadioButton) row(screen, 1).findViewById(R.id.rbCard)).isChecked());
        assertFalse(serverCards().getJSONObject(0).getBoolean("is_default"));
        // The session caches both the last four digits and the id of the new default card.
        assertEquals("4444", session.getCardLastFour());
        assertEquals(serverCards().getJSONObject(1).getInt("id"), session.getDefaultCardId());

        row(screen, 1).findViewById(R.id.ivCardDelete).performClick();
        // The delete icon opens a confirmation dialog; only its OK button sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteCardOk).performClick();
        Backend.waitUntil(() -> list(screen).getAdapter().getCount() == 1);
        // Deleting the default card moves the default to the one card left, and the session
        // follows with its digits and id.
        assertEquals("4242", session.getCardLastFour());
        assertEquals(serverCards().getJSONObject(0).getInt("id"), session.getDefaultCardId());
    }

    @Test
    public void deletesACard() throws Exception {
        ViewPaymentActivity screen = open("5555555555554444");
        row(screen, 1).findViewById(R.id.ivCardDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteCardOk).performClick();

        Backend.waitUntil(() -> list(screen).getAdapter().getCount() == 1);
        assertEquals("Cartão excluído.", ShadowToast.getTextOfLatestToast());
        // The server keeps just the original card.
        assertEquals(1, serverCards().length());
        assertEquals("4242", serverCards().getJSONObject(0).getString("last_four"));
    }

    @Test
    public void deletingACardRemovedElsewhereShowsTheServerError() throws Exception {
        ViewPaymentActivity screen = open("5555555555554444");
        // The card is removed on the server behind the screen's back, so the list still shows it.
        SignedIn.call(backend, "user/deletecardtoken", "id=1&token=" + session.getSessionToken() + "&card_id=" + serverCards().getJSONObject(1).getInt("id"));
        row(screen, 1).findViewById(R.id.ivCardDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteCardOk).performClick();
        // The server's error text is shown as the toast, and the confirmation dialog is closed
        // even though the deletion failed.
        Backend.waitUntil(() -> "Cartão não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledCardScanShowsItsToast() throws Exception {
        ViewPaymentActivity screen = open();
        screen.startActivityForResult(new Intent(screen, CardIOActivity.class), 111);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Under Robolectric the scanner finishes as soon as it is set up, leaving a result without
        // a scanned card.
        CardIOActivity scanner = Robolectric.buildActivity(CardIOActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());

        // Hands the scanner's result code and intent to the screen, which reacts with the
        // cancelled-scan toast.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("Leitura cancelada.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addPaymentValidatesAndStripeTokenFailsOffline() throws Exception {
        SignedIn.as(backend, "email=ana@example.com&password=123456");
        int closed;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        // HTTPS connections that honour these properties are sent to the dead port and fail to
        // connect.
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            AddPaymentActivity screen = Robolectric.buildActivity(AddPaymentActivity.class).setup().get();
            // An invalid number is rejected before any request is made, so the message appears
            // without the network.
            assertEquals("The card number that you entered is invalid",
                    submitCard(screen, R.id.btnAddCode, "4111111111111112", "12", "2035", "123"));
            // A valid card needs an HTTPS token request; when it fails the screen shows "Error"
            // and stays open.
            submitCard(screen, R.id.btnAddCode, "4242424242424242", "12", "2035", "123");
            Backend.waitUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        } finally {
            // Cleared in finally so that later tests are not routed through the dead proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
