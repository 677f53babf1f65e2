/*
 * Runs the login gate end to end against the Backend rule's server. Each test starts
 * SplashActivity, takes the RegisterActivity it opens, and fills the sign-in, social, sign-up or
 * referral forms by view id. Outcomes are read from the toasts and dialogs Robolectric records,
 * the next activity started on the application, and the stored UserSession or server data. Dialog
 * checks first count the dialogs already shown, so awaitAlert looks only at ones the action
 * produced. Social accounts are set on LoginManager and Plus before the gate opens and cleared
 * after each test.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.br.urbamobi.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import library.utils.UserSession;

/** The login gate from the program's start: SplashActivity → RegisterActivity → SignInFragment. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @Rule
    public Backend backend = new Backend();

    private RegisterActivity gate;

    @After
    public void forgetAccounts() {
        LoginManager.setAccount(null);
        Plus.setAccount(null);
    }

    private void openGate() {
        // Granted before the splash starts so the gate opens without permission prompts. The
        // accounts-permission test later denies GET_ACCOUNTS itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashActivity.class).setup();
        gate = (RegisterActivity) Backend.awaitNext();
        // The sign-in form's button is awaited before any field is filled.
        Backend.waitUntil(() -> gate.findViewById(R.id.btnSignIn) != null);
    }

    private void type(int id, String text) {
        ((TextView) gate.findViewById(id)).setText(text);
    }

    private void click(int id) {
        gate.findViewById(id).performClick();
    }

    private void signIn(String email, String password) {
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        click(R.id.btnSignIn);
    }

    private static void awaitToast(String text) {
        Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next alert shown (a dialog with a message), after the given number of shown dialogs. */
    private static Dialog awaitAlert(int shownBefore) {
        // A one-element array lets the lambda record the dialog, since captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        Backend.waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Only dialogs from shownBefore on are scanned, and the last one with a message view
            // wins. With shownBefore 2 and four shown, indices 2 and 3 are checked.
            for (int i = shownBefore; i < shown.size(); i++)
                if (shown.get(i).findViewById(android.R.id.message) != null) found[0] = shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent awaitStarted() {
        // The next screen starts after a server reply, so it is awaited on the application's
        // shadow and then consumed, leaving the queue empty for the next check.
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertMainScreen() {
        assertEquals(MainDrawerActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A non-empty stored session token shows the sign-in was saved, not only that the screen
        // was started.
        assertTrue(!new UserSession(RuntimeEnvironment.getApplication()).getSessionToken().isEmpty());
    }

    @Test
    public void emailLoginReachesMainScreen() {
        openGate();
        signIn("ana@example.com", "123456");
        assertMainScreen();
    }

    @Test
    public void emailLoginRefusesEmptyOrBadEmail() {
        openGate();
        // Both checks are local: each bad email gets its toast at once, and no activity is
        // started.
        signIn("", "123456");
        assertEquals(gate.getString(R.string.text_enter_email), ShadowToast.getTextOfLatestToast());
        signIn("ana@example", "123456");
        assertEquals(gate.getString(R.string.text_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void emailLoginErrorsShowTheirDialogs() {
        openGate();
        // The count taken before each attempt makes awaitAlert skip earlier attempts' alerts. Each
        // of the three accounts gets its own server message.
        int shown = ShadowDialog.getShownDialogs().size();
        signIn("ana@example.com", "654321");
        assertEquals("E-mail ou senha inválidos", message(awaitAlert(shown)));
        shown = ShadowDialog.getShownDialogs().size();
        signIn("bruno@example.com", "123456");
        assertEquals("Erro 450: conta inativa.", message(awaitAlert(shown)));
        shown = ShadowDialog.getShownDialogs().size();
        signIn("carla@example.com", "123456");
        assertEquals("Erro 453: conta em análise.", message(awaitAlert(shown)));
    }

    @Test
    public void forgotPasswordToasts() {
        openGate();
        click(R.id.btnForgetPassword);
        // The same dialog is reused: the unregistered address gets the first toast, and a
        // registered one gets the success toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etForgetEmail)).setText("nobody@example.com");
        dialog.findViewById(R.id.okbtn).performClick();
        awaitToast(gate.getString(R.string.text_enter_registered_email));
        ((TextView) dialog.findViewById(R.id.etForgetEmail)).setText("ana@example.com");
        dialog.findViewById(R.id.okbtn).performClick();
        awaitToast(gate.getString(R.string.toast_forget_password_success));
    }

    @Test
    public void facebookKnownAccountSignsIn() {
        LoginManager.setAccount("{\"id\":\"fb1004\",\"email\":\"diego@example.com\",\"first_name\":\"Diego\",\"last_name\":\"Rocha\"}");
        openGate();
        click(R.id.btnLoginFb);
        assertMainScreen();
    }

    @Test
    public void facebookUnknownAccountOpensSignUpPrefilled() {
        LoginManager.setAccount("{\"id\":\"fb2000\",\"email\":\"gil@example.com\",\"first_name\":\"Gil\",\"last_name\":\"Melo\"}");
        openGate();
        click(R.id.btnLoginFb);
        // An unknown social id is not signed in. The sign-up form is shown, filled from the
        // account, with the password field hidden.
        Backend.waitUntil(() -> gate.findViewById(R.id.etFirstName) != null);
        assertEquals("Gil", ((TextView) gate.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("gil@example.com", ((TextView) gate.findViewById(R.id.etRegisterEmail)).getText().toString());
        assertEquals(View.GONE, gate.findViewById(R.id.etRegisterPassword).getVisibility());
    }

    @Test
    public void googleLoginSignsInOrOpensSignUp() {
        Plus.setAccount("{\"id\":\"g3000\",\"email\":\"hugo@example.com\",\"first_name\":\"Hugo\",\"last_name\":\"Reis\"}");
        openGate();
        click(R.id.btnGplus);
        Backend.waitUntil(() -> gate.findViewById(R.id.etFirstName) != null);
        assertEquals("hugo@example.com", ((TextView) gate.findViewById(R.id.etRegisterEmail)).getText().toString());

        // The gate is opened a second time in the same test with a known account, which must sign
        // straight in.
        Plus.setAccount("{\"id\":\"g1005\",\"email\":\"elisa@example.com\",\"first_name\":\"Elisa\",\"last_name\":\"Ramos\"}");
        openGate();
        click(R.id.btnGplus);
        assertMainScreen();
    }

    /** Answers the system's permission prompt, as the permission controller does. */
    private void answerAccountsPrompt(int answer) {
        // The permission request is an activity started for result on the gate. The reply carries
        // the permission names and results in the platform's result extras, for GET_ACCOUNTS only.
        Backend.waitUntil(() -> shadowOf(gate).peekNextStartedActivityForResult() != null);
        Intent prompt = shadowOf(gate).getNextStartedActivityForResult().intent;
        shadowOf(gate).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.GET_ACCOUNTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
        Backend.waitUntil(() -> true);
    }

    @Test
    public void googleLoginAsksForTheAccountsPermissionOnceATap() {
        Plus.setAccount("{\"id\":\"g1005\",\"email\":\"elisa@example.com\",\"first_name\":\"Elisa\",\"last_name\":\"Ramos\"}");
        openGate();
        while (shadowOf(gate).getNextStartedActivityForResult() != null) ;
        // The loop above drains results requested while the gate opened, so the next one seen is
        // the prompt this tap causes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        click(R.id.btnGplus);
        answerAccountsPrompt(PackageManager.PERMISSION_DENIED);
        // After a denied answer no second prompt may follow in the same tap, and the attempt ends
        // with the sign-in failed toast.
        assertNull(shadowOf(gate).getNextStartedActivityForResult());
        assertEquals(gate.getString(R.string.signin_failed), ShadowToast.getTextOfLatestToast());

        click(R.id.btnGplus);
        // The grant is also recorded on the application, so a later permission check agrees with
        // the granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        answerAccountsPrompt(PackageManager.PERMISSION_GRANTED);
        assertMainScreen();
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        openGate();
        click(R.id.btnNotRegistered);
        Backend.waitUntil(() -> gate.findViewById(R.id.etFirstName) != null);
        type(R.id.etFirstName, "Fabio");
        type(R.id.etLastName, "Lima");
        type(R.id.etRegisterEmail, "fabio@example.com");
        type(R.id.etRegisterPassword, "segredo1");
        type(R.id.etPhone, "11990000009");
        // The picture button starts a picker, answered below with a small temporary file. The
        // form's cached copy of it, named picture, is deleted and restored later in the test.
        click(R.id.ivPicture);
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(gate).receiveResult(shadowOf(gate).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        click(R.id.btnSendCode);
        awaitToast(gate.getString(R.string.register_sms_sent));
        String code = backend.server.lastSmsCode("11990000009");

        // Picks a code that differs from the real one: 1111 if the real code is 0000, else 0000.
        type(R.id.etSmsCode, code.equals("0000") ? "1111" : "0000");
        click(R.id.btnRegister);
        awaitToast(gate.getString(R.string.register_wrong_code));

        type(R.id.etSmsCode, code);
        // Counts toasts before the failing upload so the test can check that exactly one reply
        // toast follows.
        int toasts = ShadowToast.shownToastCount();
        File copy = new File(gate.getCacheDir(), "picture");
        copy.delete(); // the upload fails on the device: its one reply reaches the form
        click(R.id.btnRegister);
        // Waits for the progress dialog to close and a toast to appear, then 500 ms more to catch
        // any second toast before asserting only one was added.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.shownToastCount() > toasts);
        long settled = System.currentTimeMillis() + 500;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The cached picture is written back and a fresh code is requested before the sign-up that
        // must succeed.
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        click(R.id.btnSendCode);
        awaitToast(gate.getString(R.string.register_sms_sent));
        type(R.id.etSmsCode, backend.server.lastSmsCode("11990000009"));
        click(R.id.btnRegister);
        assertMainScreen();
        // The new user is the last server record, and its picture path under uploads/ shows the
        // photo was stored.
        JSONArray users = backend.server.d.getJSONArray("users");
        JSONObject fabio = users.getJSONObject(users.length() - 1);
        assertEquals("fabio@example.com", fabio.getString("email"));
        assertTrue(fabio.getString("picture").startsWith("uploads/"));
    }

    @Test
    public void referralCodeRequiredAfterLogin() throws Exception {
        // Makes the server require a referral code, so sign-in first shows an alert that leads to
        // the referral form.
        backend.server.d.getJSONObject("settings").put("referral_mandatory", 1);
        openGate();
        int shown = ShadowDialog.getShownDialogs().size();
        signIn("ana@example.com", "123456");
        ((android.support.v7.app.AlertDialog) awaitAlert(shown)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> gate.findViewById(R.id.etRefCode) != null);
        View referralScreen = (View) gate.findViewById(R.id.etRefCode).getParent();
        assertTrue(referralScreen.isClickable() && referralScreen.getBackground() != null);

        type(R.id.etRefCode, "NOPE9");
        click(R.id.btnRefSubmit);
        // An unknown code must make the error block visible while the gate stays open.
        Backend.waitUntil(() -> gate.findViewById(R.id.llErrorMsg).getVisibility() == View.VISIBLE);

        type(R.id.etRefCode, "DIEG4");
        click(R.id.btnRefSubmit);
        // A valid code leads to the payment screen. Returning RESULT_OK from it continues to the
        // main screen.
        Intent payment = awaitStarted();
        assertEquals(ViewPaymentActivity.class.getName(), payment.getComponent().getClassName());
        shadowOf(gate).receiveResult(payment, Activity.RESULT_OK, null);
        assertMainScreen();
    }

    @Test
    public void sessionExpiryLogsOutToTheGate() throws Exception {
        openGate();
        signIn("ana@example.com", "123456");
        assertMainScreen();
        // Changing the stored token on the server makes the token the app holds invalid, so the
        // history screen's request gets an expiry alert.
        backend.server.d.getJSONArray("users").getJSONObject(0).put("token", "expired");
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(HistoryActivity.class).setup();
        ((android.app.AlertDialog) awaitAlert(shown)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming that alert returns to the gate with the user id cleared, while the
        // emergency-contact setting stays on.
        assertEquals(RegisterActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("", new UserSession(RuntimeEnvironment.getApplication()).getUserId());
        assertTrue(new UserSession(RuntimeEnvironment.getApplication()).isEmergencyContactEnabled());
    }
}
