/*
 * Fetches a share link for the current request from the server and shows that page in a WebView.
 * onCreate shows a progress dialog and posts request code 86 with the user id, session token and
 * request id. onResponse dismisses the dialog and then either stores the returned link in
 * UserSession and loads it, or shows the server's error message as a toast. The WebView reads its
 * URL back from the session, so the link must be stored before loadWebPage runs.
 */
package library;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class ShareRouteActivity extends BaseActivity
        implements ComponentCallbacks2
{

    public UserSession preferences;
    private WebView webView;

    /**
     * Clears the cache and history so that no earlier page shows, enables JavaScript, then loads
     * whatever link the session holds.
     */
    private void loadWebPage()
    {
        this.webView = (WebView)findViewById(R.id.webView);
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.loadUrl(this.preferences.getShareRouteUrl());
        this.webView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean isDrawerEnabled()
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
        // The toolbar's action-menu button acts as the back button here.
        if (view.getId() == R.id.btnActionMenu)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // This screen uses the emergency-contact layout, so that layout must provide the webView
        // and btnActionMenu ids used here.
        setContentView(R.layout.activity_emergency_contact);
        setActionBarIcon(R.drawable.back);
        this.preferences = new UserSession(this);
        setupToolbar();
        requestShareUrl();
    }

    /** Asks the server for the share link of the current request; the reply loads it. */
    private void requestShareUrl() {
        AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", new UrlConfig(this).requestShare);
        params.put("id", preferences.getUserId());
        params.put("token", preferences.getSessionToken());
        // The numeric request id is sent as text through String.valueOf.
        params.put("request_id", String.valueOf(preferences.getRequestId()));
        // Each call builds a new Volley queue, and this activity receives both the reply and the
        // error callbacks.
        Volley.newRequestQueue(this).add(new ApiRequest(Method.POST, params, 86, this, this));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        AppUtils.dismissProgress();
        ApiClient parser = new ApiClient(this);
        // Success is judged by the parser. On failure the stored link is left unchanged and no
        // page is loaded.
        if (parser.isSuccess(response)) {
            preferences.setShareRouteUrl(parser.getShareUrl(response));
            loadWebPage();
        } else {
            AppUtils.showToast(parser.getErrorMessage(response), this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppUtils.showVolleyError(volleyError,this);
        AppUtils.dismissProgress();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onTrimMemory(final int level) {
        // When the UI is hidden, the WebView reference is dropped. The page is loaded only by the
        // share link reply, so nothing here reloads it.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (this.webView != null) {
                this.webView.destroyDrawingCache();
                this.webView = null;
            }
        } else {
            // Ask the runtime to reclaim memory.
            Runtime.getRuntime().gc();
            System.gc();
        }
    }
}
