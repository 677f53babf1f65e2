package library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import library.gcm.GcmConfig;
import library.network.ApiClient;
import library.utils.UserSession;

/** Test helper: a user signed in on the backend replacement (as the login screen leaves it) and raw calls to it. */
public class SignedIn {

    /** Logs in with the given form (e.g. "email=..&password=..") and keeps the user as the app does. */
    public static UserSession as(Backend backend, String loginForm) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserSession session = new UserSession(app);
        session.setDeviceToken(InstanceID.getInstance(app).getToken(GcmConfig.SENDER_ID, "GCM"));
        new ApiClient(app).parseUserData(call(backend, "user/login", loginForm + "&device_type=android"));
        return session;
    }

    /** Starts the app (SplashActivity) and follows it to the main screen. */
    public static MainDrawerActivity start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(screen instanceof MainDrawerActivity)) screen = Backend.awaitNext();
        return (MainDrawerActivity) screen;
    }

    /** Taps the main screen's menu button and tells whether the drawer ends open (a draw runs the slide to its end). */
    public static boolean opensDrawer(MainDrawerActivity main) {
        main.actionMenuButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        return main.drawerLayout.isDrawerOpen(main.drawerList);
    }

    /** Waits until the image view shows a picture it loaded and returns the picture's centre pixel. */
    public static int shown(View view) {
        ImageView image = (ImageView) view;
        Backend.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** POSTs a form (GET when null) to the backend and returns the reply body. */
    public static String call(Backend backend, String path, String form) {
        try {
            return send(backend, path, form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject json(Backend backend, String path, String form) {
        try {
            return new JSONObject(send(backend, path, form));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String send(Backend backend, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : backend.server.url() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream i = c.getInputStream()) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
