/*
 * Dialog that fetches one server page by id as soon as it is built, then fills in its title and
 * HTML body when the reply arrives. The constructor queues a Volley GET, and onResponse parses the
 * reply into a MenuEntry. If the body does not parse, or the network call fails, the dialog shows
 * a toast and closes.
 */
package library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import library.model.MenuEntry;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;

/** A server page (application/page?id=) shown with its title and HTML content. */
public class TermsDialog extends Dialog implements ResponseCallback, Response.ErrorListener {

    private final Activity activity;

    public TermsDialog(Activity activity, int pageId) {
        super(activity);
        this.activity = activity;
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_terms);
        findViewById(R.id.btnTermsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        // The target URL goes into the params map under "url"; for example, page id 3 gives the
        // page endpoint followed by "?id=3".
        params.put("url", new UrlConfig(activity).page + "?id=" + pageId);
        Volley.newRequestQueue(activity).add(new ApiRequest(Method.GET, params, 0, this, this));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            MenuEntry page = new MenuEntry(new JSONObject(response).getJSONObject("page"));
            ((TextView) findViewById(R.id.tvTermsTitle)).setText(page.getTitle());
            ((TextView) findViewById(R.id.tvTermsContent)).setText(Html.fromHtml(page.getContent()));
        } catch (JSONException e) {
            // When the body has no "page" object, the same body is handed to ApiClient, which
            // picks out the server's error text for the toast.
            AppUtils.showToast(new ApiClient(activity).getErrorMessage(response), activity);
            dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showVolleyError(error, activity);
        dismiss();
    }
}
