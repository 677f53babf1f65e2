/*
 * Walks the app from SplashActivity through each screen it opens and prints the trail and the
 * screen it settles on, with the fragments that screen shows; it asserts nothing.
 */
package library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: SplashActivity, then every screen the app opens in turn, and prints
 * the screen reached. Run with the backend replacement up (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        Backend.signApp();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop ends after 5 seconds with no new screen. Each screen opened resets that window,
        // so a chain of screens is followed to its end.
        long quietUntil = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < quietUntil) {
            Backend.waitUntil(() -> true);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // An intent with no component is implicit. It is consumed and printed so it does not
            // block the queue, and the current screen stays the same.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("sent " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } else if (intent != null) {
                // The explicit intent's activity becomes the screen reported.
                screen = Backend.next();
                System.out.println("opened " + screen.getClass().getSimpleName());
                quietUntil = System.currentTimeMillis() + 5000;
            }
            Thread.sleep(50);
        }
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
        // Fragments are listed only for FragmentActivity screens, since only those have the
        // support fragment manager.
        if (screen instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                System.out.println("  showing " + f.getClass().getSimpleName());
            }
        }
    }
}
