/*
 * Lists the signed-in user's bookings and opens the chosen one. onCreate marks a request as
 * pending, sets the back icon and posts the trip-list request (code 43). onResponse refills trips,
 * swaps between the list and the empty-state views and builds a new adapter. Tapping a future
 * booking opens its details directly; any other booking stores its request id and fetches the
 * request (code 9), whose ride status decides between provider details, provider summary and the
 * map. The back key and the action button both return to the map and give the menu icon and button
 * handling back to the activity.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapters.TripListAdapter;
import library.component.MyFontTextView;
import library.listeners.CancelListener;
import library.models.Booking;
import library.models.Provider;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class BookingsFragment extends LoginFragment implements ComponentCallbacks2, AdapterView.OnItemClickListener,
		CancelListener {
	public UserSession session;
	/**
	 * Backing list for the adapter; onItemClick reads it by row position, so it must hold the same
	 * entries the adapter shows.
	 */
	private ArrayList<Booking> trips;
	private ListView tripList;
	private ImageView noBookingsImage;
	private ApiClient tripsParser;
	private MyFontTextView noTripsLabel;
	/**
	 * Parameters of the most recent request; each load builds a fresh map, so onTrimMemory can
	 * drop this reference without affecting later loads.
	 */
	private HashMap<String, String> params;
	
	@Override
	public void onCancel() {
		
	}
	
	@Override
	protected boolean isValid() {
		return false;
	}
	
	/**
	 * Sends a GET whose only parameter is the URL, with user id, session token and the given
	 * request id appended as query fields. For id "57" the URL ends with "&request_id=57". The
	 * reply comes back to onResponse under code 9.
	 */
	private void loadTripDetails(String id) {
		params = new HashMap<String, String>();
		params.put("url", new UrlConfig(activity).request + "id=" + new UserSession(activity).getUserId() +
					"&token=" + new UserSession(activity).getSessionToken() + "&request_id=" + id);
		requestQueue.add(new ApiRequest(Method.GET, params,
				9, this, this));
	}
	
	private void loadTrips() {
		// When offline, only a toast is shown: no progress dialog and no request.
		if (AppUtils.isNetworkConnected(activity)) {
			AppUtils.showProgress(activity, getResources().getString(R.string.progress_getting_trips), false, null);
			params = new HashMap<String, String>();
			params.put("url", new UrlConfig(activity).futureRequest);
			// The token and id come from the session created in onCreate, so this must run after
			// that assignment.
			params.put("token", session.getSessionToken());
			params.put("id", session.getUserId());
			requestQueue.add(new ApiRequest(Method.POST, params,
					43, this, this));
		} else {
			AppUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), activity);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Row position maps straight to the list index because the adapter was built from this
		// same list.
		Booking booking = trips.get(position);
		
		// The status comparison ignores case, so "Future" and "FUTURE" also open the details
		// screen.
		if (booking.getStatus().equalsIgnoreCase("future")) {
			activity.openBookingDetails(booking);
		} else {
			// Stored before the request is sent, because the default branch in onResponse reads it
			// back to choose which request the map shows.
			activity.session.setRequestId(booking.getRequestId());
			loadTripDetails(String.valueOf(booking.getRequestId()));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		activity.progressBar.setVisibility(View.INVISIBLE);
		View rootView = inflater.inflate(R.layout.fragment_my_bookings, container, false);
		noBookingsImage = (ImageView) rootView.findViewById(R.id.ivNoBookings);
		noTripsLabel = (MyFontTextView) rootView.findViewById(R.id.tvNoTrips);
		tripList = (ListView) rootView.findViewById(R.id.my_trips);
		tripList.setOnItemClickListener(this);
		
		// While this fragment is shown, the action button acts as a back button through onClick.
		activity.actionMenuButton.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.showVolleyError(error, getActivity());
		AppUtils.dismissProgress();
	}
	
	@Override
	public void onClick(View v) {
		// Acts only while requestPending is true, which onCreate sets; clearing it makes a second
		// tap do nothing until the flag is set again.
		if (v.getId() == R.id.btnActionMenu) {
			if (activity.requestPending) {
				activity.requestPending = false;
				activity.setActionBarIcon(R.drawable.menu);
				activity.actionMenuButton.setOnClickListener(activity);
				activity.drawerLayout.closeDrawer(activity.drawerList);
				activity.showMapFragment(0);
			}
		}
	}
	
	@Override
	public void onResponse(String response, int id) {
		// Runs for every response code, so the progress state is reset even for codes this method
		// ignores.
		AppUtils.resetProgress();
		if (id == 43) {
			try {
				// Cleared first so that a repeated load replaces the entries instead of adding
				// them a second time.
				trips.clear();
				tripsParser.parseTrips(response, trips);
				
				if (trips.size() > 0) {
					tripList.setVisibility(View.VISIBLE);
					noBookingsImage.setVisibility(View.GONE);
					noTripsLabel.setVisibility(View.GONE);
				} else {
					noBookingsImage.setVisibility(View.VISIBLE);
					noTripsLabel.setVisibility(View.VISIBLE);
					tripList.setVisibility(View.GONE);
					// Top padding of 14 pixels on the empty-state label.
					noTripsLabel.setPadding(0, 14, 0, 0);
				}
				
				// A new adapter is built for every response, including an empty one, so the list
				// never keeps stale rows.
				TripListAdapter adapter = new TripListAdapter(activity, trips);
				tripList.setAdapter(adapter);
			} catch (Exception e) {
				// A parsing failure is only printed; the views keep whatever state they had
				// before.
				e.printStackTrace();
			}
		} else if (id == 9) {
			// A reply that is not a success is ignored here, with no message shown.
			if (activity.responseParser.isSuccess(response)) {
				switch (activity.responseParser.getRideStatus(response)) {
				// Ride statuses 2 to 6 all open the provider details screen, status 7 opens the
				// summary, and any other status shows the map.
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					Provider provider = activity.responseParser.parseProvider(response);
					activity.setActionBarIcon(R.drawable.menu);
					activity.showProviderDetails(provider);
					break;
				case 7:
					activity.setActionBarIcon(R.drawable.menu);
					provider = activity.responseParser.parseProvider(response);
					activity.showProviderSummary(provider);
					break;
				default:
					int requestId = activity.session.getRequestId();
					activity.showMapFragment(requestId);
					break;
				}
			}
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first: the base class sets activity and requestQueue there, and both are used
		// below.
		super.onCreate(savedInstanceState);
		
		activity.setTitle(getResources().getString(R.string.text_my_bookings));
		activity.setActionBarIcon(R.drawable.back);
		trips = new ArrayList<Booking>();
		session = new UserSession(activity);
		tripsParser = new ApiClient(activity);
		// Arms onClick so that the action button returns to the map.
		activity.requestPending = true;
		loadTrips();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The view exists only after onCreateView, so this check skips the setup when no view has
		// been created yet.
		if (getView() != null) {
			// The view must be focusable and focused to receive key events, including the back
			// key.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key release is consumed; the key press returns false and passes on.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						MapFragment fragment = MapFragment.newInstance();
						activity.setActionBarIcon(R.drawable.menu);
						activity.actionMenuButton.setOnClickListener(activity);
						activity.replaceFragment(fragment, false, AppConstants.TAG_MAP_FRAGMENT);
						return true;
					}
					return false;
				}
			});
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
    	// Any level other than UI_HIDDEN asks for garbage collection; UI_HIDDEN only drops the
    	// cached parameters.
    	if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
    		Runtime.getRuntime().gc();
		    System.gc();
		} else {
			if (params != null) {
				params.clear();
				params = null;
			}
		}
	}
}
