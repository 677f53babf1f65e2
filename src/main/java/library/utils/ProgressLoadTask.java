package library.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import library.MainDrawerActivity;
import library.RegisterActivity;
import library.network.ApiClient;

/**
 * Parses the three start-up bodies (service types, pages, settings) into the main screen's lists
 * and the session flags, then opens the login gate, which goes on to the main screen when a user
 * is signed in.
 */
public class ProgressLoadTask extends AsyncTask<String, Void, Void> {

    private final Activity activity;

    public ProgressLoadTask(Activity activity, ProgressBar progressBar, TextView statusText) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... bodies) {
        ApiClient parser = new ApiClient(activity);
        MainDrawerActivity.rateInfos = parser.parseRateInfos(bodies[0]);
        MainDrawerActivity.menuList = parser.parsePages(bodies[1]);
        parser.parseSettings(bodies[2]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
        activity.finish();
    }
}
