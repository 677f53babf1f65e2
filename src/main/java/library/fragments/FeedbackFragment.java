/*
 * Shows the rating screen after a trip and sends the rating. The provider comes from the
 * "provider" argument, which is loaded in onCreate and loaded again in onCreateView if it is still
 * missing. onCreateView shows a progress dialog and fills in the average distance per trip and the
 * travel minutes. onActivityCreated then loads the photo and name, passes the vehicle data and
 * totals to the activity, and dismisses that dialog. Submit requires a rating above zero.
 * submitFeedback posts the comment, rating and request id under code 12 on this fragment's own
 * queue, and onResponse clears the request and returns to the map.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.br.urbamobi.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import library.models.Provider;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.DoneActionListener;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class FeedbackFragment extends LoginFragment implements ComponentCallbacks2 {
	private EditText commentInput;
	private RatingBar ratingBar;
	private Provider provider;
	private ImageView providerImage;
	private TextView distanceLabel, timeLabel, clientNameLabel;
	/**
	 * Separate from the inherited requestQueue; it is created in onCreate only when the fragment
	 * is already added, otherwise in submitFeedback when first needed.
	 */
	private RequestQueue ratingQueue;
	
	/**
	 * Does nothing when detached. A stored request id of -1 is cleared and the map is shown, and
	 * no rating is sent.
	 */
	private void submitFeedback() {
		if (!isAdded())
			return;
		
		AppUtils.showProgress(activity,
				getString(R.string.text_rating), false, null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", new UrlConfig(activity).rating);
		params.put("token", activity.session.getSessionToken());
		params.put("id", new UserSession(activity).getUserId());
		params.put("comment", commentInput.getText().toString());
		// The rating is truncated to a whole number, so 3.5 stars is sent as "3".
		params.put("rating", String.valueOf((int) ratingBar.getRating()));
		params.put("request_id", String.valueOf(activity.session.getRequestId()));

		if (activity.session.getRequestId() == -1) {
			activity.session.clearRequest();
			activity.showMapFragment(0);
			AppUtils.dismissProgress();
			return;
		} 
		
		// Created here when onCreate skipped it because the fragment was not yet added at that
		// point.
		if (ratingQueue == null)
			ratingQueue = Volley.newRequestQueue(activity);
		ratingQueue.add(new ApiRequest(Method.POST, params,
				12, this, this));
	}

	@Override
	public void onResponse(String response, int id) {
		if (id == 12) {
			// After a detach, the response is dropped and the progress dialog is not dismissed
			// here.
			if (isAdded()) {
				AppUtils.dismissProgress();
				// Only a success clears the stored request and shows the confirmation toast.
				if (activity.responseParser.isSuccess(response)) {
					activity.session.clearRequest();
					AppUtils.showToast(getString(R.string.text_feedback_completed), activity);
				} else if (activity.responseParser.getErrorCode(response) != 409) {
					return;
				}
				
				activity.showMapFragment(0);
			}
		}
	}
	
	@Override
	protected boolean isValid() {
		// Accepts only a rating above zero, so an untouched bar is rejected with the empty-rating
		// toast in onClick.
		return !(ratingBar.getRating() <= 0);
	}
	
	public void loadProvider() {
		try {
			if (getArguments() != null) {
				// Any failure while reading the argument is printed and provider stays null, which
				// the null checks later in this class allow for.
				provider = getArguments().getParcelable("provider");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (provider != null) {
			if (!TextUtils.isEmpty(provider.getPhotoUrl())) {
				new AQuery(activity).id(providerImage).progress(R.id.pBar).image(provider.getPhotoUrl());
			} else {
				new AQuery(activity).id(providerImage).progress(R.id.pBar).image(R.drawable.default_user);
			}
			
			// Each total falls back to "0" when details are missing or the field holds the text
			// "null"; for example, a trip count of "null" becomes "0".
			String totalCompletedRequests = (provider.getDetails() == null ||
					provider.getDetails().getTripCount().equalsIgnoreCase("null")) ? "0" : provider.getDetails().getTripCount();
			String totalDistanceTravelled = (provider.getDetails() == null ||
					provider.getDetails().getTotalDistance().equalsIgnoreCase("null")) ? "0" : provider.getDetails().getTotalDistance();
			String totalNumberOfRatings = (provider.getDetails() == null ||
					provider.getDetails().getRatingCount().equalsIgnoreCase("null")) ? "0" : provider.getDetails().getRatingCount();
			
			clientNameLabel.setText(String.format("%s %s", provider.getFirstName(), provider.getLastName()));
			
			 // The vehicle and totals are passed on only when details exist; name and photo are
			 // set either way.
			 if (provider.getDetails() != null)
				 activity.showFeedbackInfo(provider.getDetails().getMake(), provider.getDetails().getModel(),
						totalDistanceTravelled, provider.getDetails().getColor(), provider.getDetails().getMinutes(),
						provider.getDetails().getYear(), provider.getDetails().getPlate(), provider.getDetails().getCategory(),
						"", totalCompletedRequests, totalNumberOfRatings, provider.getDetails().getId());
		 }
		
		 if (getActivity() != null)
		 	AppUtils.dismissErrorDialog(getActivity());
		 
		 // Dismisses the progress dialog opened in onCreateView, whether or not a provider was
		 // found.
		 AppUtils.dismissProgress();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle(getString(R.string.text_feedback));
		activity.toolbarLayout.setVisibility(View.VISIBLE);
		View rootView = inflater.inflate(R.layout.feedback, container, false);
		
		 // Stays visible until onActivityCreated dismisses it.
		 AppUtils.showProgress(activity, activity.getString(R.string.progress_loading_bill), false, null);
		 
		 if (getActivity() != null)
		 	AppUtils.dismissErrorDialog(getActivity());
		
		 clientNameLabel = (TextView) rootView.findViewById(R.id.tvClientName);
		 commentInput = (EditText) rootView.findViewById(R.id.etComment);
		 // Together with four maximum lines, this makes the comment wrap instead of scrolling
		 // sideways.
		 commentInput.setHorizontallyScrolling(false);
		 commentInput.setMaxLines(4);
		 commentInput.setOnEditorActionListener(new DoneActionListener());
		 ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
		 Button submitBtn = (Button) rootView.findViewById(R.id.btnSubmit);
		 providerImage = (ImageView) rootView.findViewById(R.id.ivProviderImage);
		 distanceLabel = (TextView) rootView.findViewById(R.id.tvDistance);
		 timeLabel = (TextView) rootView.findViewById(R.id.tvTime);
		 
		 // Covers the case where onCreate ran before the fragment was added and so never loaded
		 // the provider.
		 if (provider == null) {
		 	loadProvider();
		 }
		 
		 // The text "null" counts as zero trips, as it does for the totals in onActivityCreated.
		 double totalNumOfTrips = (provider == null || provider.getDetails() == null || provider.getDetails().getTripCount().equalsIgnoreCase("null")) ? 0 : Double.valueOf(provider.getDetails().getTripCount());
		 double totalDistanceTravelled = (provider == null || provider.getDetails() == null || provider.getDetails().getTotalDistance().equalsIgnoreCase("null")) ? 0 : Double.valueOf(provider.getDetails().getTotalDistance());
		 // The minutes are rounded to the nearest whole number, so "12.6" is shown as 13.
		 long totalTravelTime = (provider == null || provider.getDetails() == null) ? 0 : Math.round(Double.parseDouble(provider.getDetails().getMinutes()));
		 // Average distance per trip; 25.5 over 3 trips gives 8.5, which is shown as "8.50".
		 double avgDistancePerTrip = (double) (totalDistanceTravelled / totalNumOfTrips);
		
		 // With no details, the default kilometre label is used; otherwise the provider's own
		 // distance unit is used.
		 if (provider == null || provider.getDetails() == null) {
			 distanceLabel.setText(String.format("%s %s", new DecimalFormat("0.00").format(avgDistancePerTrip), getString(R.string.text_distance_km)));
		 } else {
			 distanceLabel.setText(String.format("%s %s", new DecimalFormat("0.00").format(avgDistancePerTrip), provider.getDetails().getDistanceUnit()));
		 }

		 try {
			 timeLabel.setText(String.format("%d %s", totalTravelTime, getString(R.string.text_mins)));
		 } catch (Exception e) {
			
		 }

		 // The text sits at the bottom while typing and moves back to the top once the field loses
		 // focus.
		 commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (!hasFocus) {
					 commentInput.setGravity(Gravity.TOP);
				 }
			 }
		 });

		 commentInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) { 
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					commentInput.setGravity(Gravity.BOTTOM);
				}
			});
		 
		 activity.progressBar.setVisibility(View.GONE);
		 submitBtn.setOnClickListener(this);
		 return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			if (!isAdded())
				return;
		
			if (isValid()) {
				submitFeedback();
			} else {
				AppUtils.showToast(activity.getString(R.string.error_empty_rating), activity);
			}
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.showVolleyError(error, getActivity());
		AppUtils.dismissProgress();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both steps need the fragment to be added; otherwise onCreateView and submitFeedback
		// cover them later.
		if (isAdded()) {
			loadProvider();
			ratingQueue = Volley.newRequestQueue(activity);
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
    	// Any level other than UI_HIDDEN asks for garbage collection; UI_HIDDEN drops the
    	// references to the views listed below.
    	if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
    		Runtime.getRuntime().gc();
		    System.gc();
		} else {
			if (providerImage != null) {
				providerImage = null;
			}
			
			if (distanceLabel != null) {
				distanceLabel = null;
			}
			
			if (timeLabel != null) {
				timeLabel = null;
			}
			
			if (clientNameLabel != null) {
				clientNameLabel = null;
			}
		}
	}
}
