/*
 * Base class for fragments hosted by MainDrawerActivity. onCreate casts and caches the activity
 * and creates a Volley queue for it, so subclasses must call super.onCreate before using activity
 * or requestQueue. It offers a social login and a manual login. Both post to the login URL under
 * code 2, with this fragment as both the response listener and the error listener. Subclasses
 * supply isValid and can override the empty onResponse to handle the replies.
 */
package library.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.MainDrawerActivity;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

@SuppressLint("ValidFragment")
public abstract class LoginFragment extends Fragment implements View.OnClickListener, Response.ErrorListener, ResponseCallback {
	protected RequestQueue requestQueue;
	/**
	 * Stays null, and no queue is created, when the fragment has no activity at onCreate.
	 */
	MainDrawerActivity activity;
	
	abstract protected boolean isValid();
	
	/**
	 * Does nothing by default, so a subclass that does not override it drops every response.
	 */
	@Override
	public void onResponse(String response, int requestCode) {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity) getActivity();
		
		if (activity != null) {
			requestQueue = Volley.newRequestQueue(activity);
		}
	}
	
	protected void socialLogin(String socialUniqueId, String loginBy) {
		if (AppUtils.isNetworkConnected(activity)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", new UrlConfig(activity).login);
			params.put("social_unique_id", socialUniqueId);
			params.put("device_type", "android");
			// The device token here comes from a new session object, while manualLogin reads it
			// from the activity's session.
			params.put("device_token", new UserSession(activity).getDeviceToken());
			params.put("login_by", loginBy);
			requestQueue.add(new ApiRequest(Method.POST,
					params, 2, this, this));
		} else {
			AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
		}
	}
	
	protected void manualLogin() {
		if (AppUtils.isNetworkConnected(activity)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", new UrlConfig(activity).login);
			// Credentials come from the stored session rather than from input fields, so they must
			// already be saved there.
			params.put("email", activity.session.getEmail());
			params.put("password", activity.session.getPassword());
			params.put("device_type", "android");
			params.put("device_token", activity.session.getDeviceToken());
			params.put("login_by", "manual");
			
			requestQueue.add(new ApiRequest(Method.POST,
					params, 2, this, this));
		} else {
			AppUtils.showToast(getResources().getString(R.string.no_internet), activity);
		}
	}
}
