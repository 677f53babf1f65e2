/*
 * Runs SplashActivity against the Backend server. The first test lets start-up finish, then checks
 * the progress text, the static lists filled on MainDrawerActivity, the registration flag saved in
 * the session, and that RegisterActivity comes next. The second points host_url at a path the
 * server does not serve, waits for the error dialog, restores host_url and taps retry, then checks
 * that start-up completes.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.br.urbamobi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import library.utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void startUpLoadsTheDataAndOpensTheLoginGate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.waitUntil(() -> splash.isFinishing());

        assertEquals("100%", ((TextView) splash.findViewById(R.id.tvtext)).getText().toString());
        // rateInfos and menuList are static fields on MainDrawerActivity, filled during the splash
        // load.
        assertEquals(2, MainDrawerActivity.rateInfos.size());
        assertEquals(6, MainDrawerActivity.menuList.size());
        assertEquals(1, new UserSession(splash).getRegisterEnabled());
        assertTrue(Backend.next() instanceof RegisterActivity);
    }

    @Test
    public void failedRequestShowsRetryThatStartsAgain() {
        String url = backend.server.url();
        // Requests to this path fail, which opens the retry dialog.
        System.setProperty("host_url", url + "missing/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // host_url is restored before retry is tapped, so the repeated requests reach the working
        // server.
        System.setProperty("host_url", url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> splash.isFinishing());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
