/*
 * Shows the signed-in user's emergency contacts as a web page inside a WebView. onCreate sets the
 * layout, back icon, toolbar and UserSession before loadWebView runs, because the page address is
 * built from the configured emergency-contacts URL plus the session's user id and token as query
 * parameters. The drawer is disabled and the action-bar button goes back. When the UI is hidden,
 * onTrimMemory drops the WebView's drawing cache and reference; every other trim level only
 * requests a garbage collection.
 */
package library;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class EmergencyContactActivity extends BaseActivity implements ComponentCallbacks2 {

    public UserSession session;
    private WebView webView;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnActionMenu:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency_contact);
        setActionBarIcon(R.drawable.back);
        // The session must exist before loadWebView, which reads the user id and token from it.
        session = new UserSession(this);
        setupToolbar();

        loadWebView();
    }

    private void loadWebView() {

        webView = (WebView) findViewById(R.id.webView);
        // Clearing the cache and history first makes each creation of the screen fetch the page
        // again rather than reuse a stored copy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String urlContacts = new UrlConfig(this).emergencyContacts;
        // A "?" is prepended, so the configured base URL is used as a path with no query string of
        // its own.
        urlContacts += "?user_id=" + session.getUserId() +
                "&token=" + session.getSessionToken();

        webView.loadUrl(urlContacts);
        webView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the Volley error to the user, then closes any open progress dialog.
        AppUtils.showVolleyError(error, this);
        AppUtils.dismissProgress();

    }


    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            default:
                // Every level except UI_HIDDEN only asks for a garbage collection.
                Runtime.getRuntime().gc();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:


                // The reference is cleared after use, so a later UI_HIDDEN call finds null and
                // skips this block.
                if (webView != null) {
                    webView.destroyDrawingCache();
                    webView = null;

                }
                // Release any UI objects that currently hold memory.
                // The user interface has moved to the background.
                break;
        }
    }
}
