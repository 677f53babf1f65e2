/*
 * Base class for registration fragments hosted by RegisterActivity: onCreate caches the activity,
 * and goToMain replaces it with the main drawer screen and always returns true.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;

import library.MainDrawerActivity;
import library.RegisterActivity;
import library.network.ResponseCallback;

public abstract class RegisterFragment extends Fragment implements ComponentCallbacks2, View.OnClickListener, Response.ErrorListener,
		ResponseCallback {
	
	abstract protected boolean isValid();
	RegisterActivity activity;
	
	@Override
	public void onResponse(String response, int requestCode){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (RegisterActivity) getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public boolean goToMain() {
		Intent intent = new Intent(activity, MainDrawerActivity.class);
		activity.startActivity(intent);
		// Finishing the activity removes registration from the back stack, so pressing back does
		// not return to it.
		activity.finish();
		return true;
	}
	
	@Override
	public void onTrimMemory(int level) {
    	// Only UI_HIDDEN is skipped; every other trim level asks for garbage collection.
    	if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
    		Runtime.getRuntime().gc();
		    System.gc();
    	}
    }
}
