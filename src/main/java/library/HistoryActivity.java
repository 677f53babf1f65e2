/*
 * Shows the user's past trips. onCreate shows a progress dialog and sends one GET request carrying
 * the user's id and session token. The reply arrives in onResponse or onErrorResponse, and both
 * close the dialog. A successful reply is parsed into the trips list, which backs the list
 * adapter, and the empty-state text is shown only when no trip was parsed.
 */
package library;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapters.TripListAdapter;
import library.models.Booking;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

/** The user's past trips (user/history). */
public class HistoryActivity extends BaseActivity {

    /**
     * Filled by parseTrips and passed to TripListAdapter, so the adapter reads this same list
     * object.
     */
    private final ArrayList<Booking> trips = new ArrayList<Booking>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setActionBarTitle(getString(R.string.text_history));
        setActionBarIcon(R.drawable.back);
        UserSession session = new UserSession(this);
        AppUtils.showProgress(this, getString(R.string.progress_getting_trips), false, null);
        HashMap<String, String> params = new HashMap<String, String>();
        // The id and token are appended straight to the history URL as query text; no separator is
        // added here.
        params.put("url", new UrlConfig(this).history + "id=" + session.getUserId() + "&token=" + session.getSessionToken());
        Volley.newRequestQueue(this).add(new ApiRequest(Method.GET, params, 45, this, this));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        AppUtils.dismissProgress();
        ApiClient parser = new ApiClient(this);
        // On failure only the error code reaches showHttpError, and the list view is left without
        // an adapter.
        if (!parser.isSuccess(response)) {
            AppUtils.showHttpError(parser.getErrorCode(response), this);
            return;
        }
        parser.parseTrips(response, trips);
        ((ListView) findViewById(R.id.lvHistory)).setAdapter(new TripListAdapter(this, trips));
        findViewById(R.id.tvNoHistory).setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.dismissProgress();
        AppUtils.showVolleyError(error, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnActionMenu) onBackPressed();
    }
}
