package library;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import library.utils.AppUtils;
import library.utils.UserSession;

/**
 * Shows the share-route URL stored in the user session inside a WebView, with JavaScript enabled.
 */
public class ShareRouteActivity extends BaseActivity
        implements ComponentCallbacks2
{

    public UserSession preferences;
    private WebView webView;

    private void loadWebPage()
    {
        WebView localWebView = (WebView)findViewById(R.id.webView);
        this.webView = localWebView;
        // Clearing the cache and history before loading means the page is fetched fresh and back
        // history starts empty.
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String str = this.preferences.getShareRouteUrl();
        this.webView.loadUrl(str);
        this.webView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean showsActionBar()
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btnActionMenu)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_emergency_contact);
        setActionBarIcon(R.drawable.back);
        // The session must exist before loadWebPage, because loadWebPage reads the URL from it.
        this.preferences = new UserSession(this);
        setUpActionBar();
        loadWebPage();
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
        // When the UI is hidden, the WebView reference is dropped. The page is loaded only from
        // onCreate, so nothing here reloads it.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (this.webView != null) {
                WebView webview = this.webView;
                webview.destroyDrawingCache();
                this.webView = null;
            }
        } else {
            // Ask the runtime to reclaim memory.
            Runtime.getRuntime().gc();
            System.gc();
        }
    }
}
