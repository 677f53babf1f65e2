package library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Test rule: the backend replacement on a free loopback port, with the app pointed at it. */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        server.stepMs = 300;
        System.setProperty("host_url", server.url());
        System.setProperty("places.url", server.url() + "maps/api/place/");
        signApp();
    }

    /** The host installs the app unsigned; a device always has the app's signing certificate. */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("host_url");
        System.clearProperty("places.url");
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, created and resumed as the system would. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        waitUntil(() -> true);
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app starts another activity, then creates it. */
    public static Activity awaitNext() {
        Intent[] seen = new Intent[1];
        waitUntil(() -> (seen[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
        return next();
    }
}
