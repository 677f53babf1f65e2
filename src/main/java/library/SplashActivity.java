/*
 * Runs three GET requests in a fixed chain at startup: types (code 16), pages (45) and settings
 * (72). Each request is started only from the previous reply. Every reply advances the progress
 * bar by one step and shows the percentage. The third reply hands all three bodies, together with
 * the progress bar and label, to ProgressLoadTask. A lost connection or a Volley error at any step
 * opens a non-cancelable dialog whose retry resets progress and restarts from the first request,
 * and whose exit finishes the activity. onCreate also initializes Firebase and Crashlytics, sets
 * the startup flag and logs the signing key hash.
 */
package library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import io.fabric.sdk.android.Fabric;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.NetworkUtils;
import library.utils.ProgressLoadTask;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class SplashActivity extends Activity implements ComponentCallbacks2, Response.ErrorListener, ResponseCallback {

    UserSession preferences;
    ProgressBar progressBar;
    TextView statusText;
    /**
     * Hold the first two reply bodies until the third arrives, so all three can go to
     * ProgressLoadTask together. They start as empty strings.
     */
    private String firstResponse = "",secondResponse = "";
    private RequestQueue requestQueue;
    /**
     * Replaced by a new map for each request. onTrimMemory clears it and sets it to null.
     */
    private HashMap<String, String> requestParams;


    /**
     *
     * @param title = dialog title
     * @param message = dialog message error
     */
    private void showErrorDialog(String title,String message) {
        // The title and message vary with the failure: no connection, or a server error.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.internet_conn_try_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Retry rebuilds the session and the views, since onTrimMemory may have
                        // cleared some of them, and keeps the one queue. It also resets progress
                        // to 0 and restarts the chain from the first request.
                        preferences = new UserSession(getApplicationContext());
                        if (requestQueue == null)
                            requestQueue = Volley.newRequestQueue(getApplicationContext());
                        progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        statusText = (TextView) findViewById(R.id.tvtext);
                        android.graphics.drawable.Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.progress_color, null);
                        progressBar.setProgressDrawable(drawable);
                        progressBar.setProgress(0);
                        preferences.setStartupFlag(true);
                        checkInternetAndFetch();
                    }
                });
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // Showing a dialog on a finishing activity can fail because its window is gone, so the
        // dialog is skipped then.
        if(!isFinishing()){
            dialog.show();
        }
    }

    private void checkInternetAndFetch() {
        // Without a connection the chain does not start; the dialog's retry calls this method
        // again.
        if (!AppUtils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.internet_conn_error_title),getString(R.string.internet_conn_error));
            return;
        }

        /**
         * internet connection is available
         */

        NetworkUtils.getNetworkInfo(getApplicationContext());

        // A slow connection only triggers a warning toast; the fetch below goes ahead either way.
        if (NetworkUtils.isConnected(getApplicationContext())) {

            /**
             * check which connection is in use
             */

            NetworkInfo activeNetwork = NetworkUtils.getNetworkInfo(getApplicationContext());

            if (!NetworkUtils.isConnectionFast(activeNetwork.getType(), activeNetwork.getSubtype())) {

                /**
                 * internet connection is slow
                 */

                Toast.makeText(getApplicationContext(), getString(R.string.internet_conn_slow),
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * fetch data
         */

        requestParams = new HashMap<String, String>();
        // The target address travels to ApiRequest under the "url" key.
        requestParams.put("url", new UrlConfig(this).types);
        // Call ID 16 routes the response to the first branch of onResponse.
        requestQueue.add(new ApiRequest(Method.GET, requestParams, 16, this, this));
    }

    private void fetchSecondData() {

        // If the network drops mid-chain, the retry dialog restarts the chain.
        if (!AppUtils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.internet_conn_error_title),getString(R.string.internet_conn_error));
            return;
        }

        requestParams = new HashMap<String, String>();

        requestParams.put("url", new UrlConfig(this).pagesEndpoint);

        // Code 45 sends the reply to the second branch of onResponse, which starts the third
        // request.
        requestQueue.add(new ApiRequest(Method.GET, requestParams, 45, this, this));

    }

    private void fetchThirdData() {

        // The same connection check as the second step, so that a drop before the last request
        // also ends up at the retry dialog.
        if (!AppUtils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.internet_conn_error_title),getString(R.string.internet_conn_error));
            return;
        }

        requestParams = new HashMap<String, String>();

        requestParams.put("url", new UrlConfig(this).settings);

        // Code 72 sends the reply to the last branch of onResponse, which hands all three bodies
        // on.
        requestQueue.add(new ApiRequest(Method.GET, requestParams, 72, this, this));

    }

    /**
     * Print facebook key hash code
     */

    public void printKeyHash() {

        PackageInfo info;

        try {

            info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // One hash is logged per signing signature: the signature bytes are digested with SHA
            // and Base64-encoded.
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                String Key_Hash = Base64.encodeToString(md.digest(),Base64.DEFAULT);

                Log.d("Facebook_KeyHash:", Key_Hash);

            }
        } catch (PackageManager.NameNotFoundException e) {

            // Failures are only printed, and startup carries on regardless.
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }
    }


    /**
     * Each branch adds one to the progress and shows progress/max as a whole-number percentage.
     * With a max of 3, the label reads 1/3 → "33%", 2/3 → "67%" and 3/3 → "100%", since %.0f
     * rounds.
     */
    @Override
    public void onResponse(String response, int callID) {

        String progressStatus;

        if (callID == 16) {
            progressBar.setProgress(progressBar.getProgress() + 1);

            progressStatus = String.format("%s%%",
                    String.format("%.0f", ((double) progressBar.getProgress() / (double) progressBar
                            .getMax()) * 100));

            // statusText can be nulled by onTrimMemory, so the label update is skipped then, while
            // the progress bar still advances.
            if (statusText != null) {
                statusText.setText(progressStatus);
            }

            this.firstResponse = response;

            fetchSecondData();

        } else if (callID == 45){

            progressBar.setProgress(progressBar.getProgress() + 1);

            progressStatus = String.format("%s%%",
                    String.format("%.0f", ((double) progressBar.getProgress() / (double) progressBar
                            .getMax()) * 100));

            if (statusText != null) {
                statusText.setText(progressStatus);
            }

            this.secondResponse = response;

            fetchThirdData();

        } else if (callID == 72) {

            progressBar.setProgress(progressBar.getProgress() + 1);

            progressStatus = String.format("%s%%",
                    String.format("%.0f", ((double) progressBar.getProgress() / (double) progressBar
                            .getMax()) * 100));

            if (statusText != null) {
                statusText.setText(progressStatus);
            }

            // The three bodies are passed in request order: types, pages, then settings.
            new ProgressLoadTask(this, progressBar, statusText).execute(
                    this.firstResponse,
                    this.secondResponse, response);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The string resource must hold an integer, or parseInt throws. A value of 1 selects the
        // full-screen layout, and any other value selects the standard one.
        int splashChoice = Integer.parseInt(getString(R.string.choose_splash));

        if(splashChoice == 1)
            setContentView(R.layout.splash_full_screen);
        else
            setContentView(R.layout.splash);

        this.preferences = new UserSession(this);
        this.requestQueue = Volley.newRequestQueue(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.statusText = (TextView) findViewById(R.id.tvtext);
        // Firebase and Crashlytics are initialized before the first request goes out.
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());
        android.graphics.drawable.Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_color, null);
        this.progressBar.setProgressDrawable(drawable);
        this.progressBar.setProgress(0);
        // The startup flag is set here and again on every retry.
        preferences.setStartupFlag(true);
        printKeyHash();
        checkInternetAndFetch();

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // An error on any of the three requests leads to the same retry dialog, and retry always
        // starts again from the first request.
        showErrorDialog(getString(R.string.connection_error),
                getString(R.string.error_volley_server_connection));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTrimMemory(final int level) {
        // When the UI is hidden, only the label and the request map are dropped. The progress bar
        // is kept because onResponse uses it without a null check.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {

            if (statusText != null) {
                statusText = null;
            }

            if (requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }

        } else {
            // Ask the runtime to reclaim memory.
            Runtime.getRuntime().gc();
            System.gc();
        }
    }
}
