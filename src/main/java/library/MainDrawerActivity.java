/*
 * Hosts the rider's main screen: a navigation drawer wrapped around the activity content, with
 * map, trip, feedback and bookings fragments swapped into one container. onCreate builds the
 * drawer and its menu, loads the cached user into the drawer header and sends two requests through
 * a shared Volley queue: device-token registration and a pending-debts query. Replies come back to
 * onResponse keyed by request code, and failures go to onErrorResponse. onResume guards GPS and
 * connectivity with blocking dialogs and registers receivers that show or dismiss those dialogs as
 * device state changes. Once both are available, it routes the launch intent's provider status to
 * the right fragment a single time. Logout runs from the drawer through a confirmation dialog, a
 * server request and a session wipe.
 */
package library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.br.urbamobi.R;
import com.d.a.ab;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.adapters.MenuAdapter;
import library.component.MyFontTextView;
import library.db.AddressCacheUpdater;
import library.fragments.BookingsFragment;
import library.fragments.FeedbackFragment;
import library.fragments.MapFragment;
import library.fragments.TripFragment;
import library.models.Booking;
import library.model.MenuEntry;
import library.models.Provider;
import library.models.RateInfo;
import library.model.User;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.TermsDialog;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * ComponentCallbacks2 supplies onTrimMemory and DrawerListener the drawer callbacks; onClick,
 * onResponse and onErrorResponse override the base activity's handlers.
 */
@SuppressWarnings("deprecation")
public class MainDrawerActivity extends BaseActivity implements ComponentCallbacks2, DrawerLayout.DrawerListener {

	/**
	 * Static, so these drawer entries are shared across instances; refreshMenu only reads them,
	 * and null leaves just the built-in entries.
	 */
	public static ArrayList<MenuEntry> menuList;
	public static ArrayList<RateInfo> rateInfos;

	/**
	 * Parses every server reply; onResponse and handleProviderStatus read statuses, ids, users and
	 * totals through it.
	 */
	public ApiClient responseParser;
	public UserSession session;

	//============Navigation Drawer===========
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	private User user;
	public MenuAdapter menuAdapter;
	/**
	 * One queue for all requests; each ApiRequest gets this activity as listener, so replies land
	 * in onResponse or onErrorResponse.
	 */
	private RequestQueue requestQueue;
	private AlertDialog gpsDialog;
	private AlertDialog internetDialog;
	private ArrayList<MenuEntry> menuItems;
	private Dialog pendingDebtsDialog;
	private AlertDialog futureRequestDialog;
	/**
	 * Set on the first resume that has both network and GPS, so the launch intent's provider
	 * status is acted on only once, even across later resumes.
	 */
	private boolean intentHandled = false;
	/**
	 * Lets onDestroy unregister the two receivers only after onResume has registered them;
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean receiversRegistered = false;
	/**
	 * Keeps the connectivity receiver from stacking another no-internet dialog on each broadcast;
	 * it is reset only when a showing dialog is dismissed.
	 */
	private boolean internetAlertShown = false;
	/**
	 * Same guard for the GPS dialog, checked both by the GPS receiver and by onResume.
	 */
	private boolean gpsAlertShown = false;
	/**
	 * Set by showMapFragment; onBackPressed looks up the map fragment only while this is true.
	 */
	public boolean mapShown=false;

	private ImageView profileImage;
	private MyFontTextView nameText;
	private AQuery imageLoader;
	private ImageOptions imageOptions;
	private AddressCacheUpdater userStorage;
	/**
	 * Blocks reopening the logout dialog while one is open or a logout request is running; see
	 * showLogoutDialog and requestLogout.
	 */
	private boolean logoutAllowed = true;
	/**
	 * Request parameter map, replaced with a new map for each request and released in
	 * onTrimMemory.
	 */
	private HashMap<String, String> params;
	public Provider provider;


	ImageButton menuButton;
	
	private LocationManager locationManager;
	public boolean requestPending=false;


	/**
	 * Fires on location provider changes: GPS on dismisses the dialog, GPS off shows it unless it
	 * is already showing.
	 */
	public BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LocationManager gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (gpsManager != null && gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				dismissGpsDialog();
			} else if ( !gpsAlertShown ){
				showGpsDialog();
			}
		}
	};

	/**
	 * Treats the device as online if either the Wi-Fi or the mobile network reports connected;
	 * otherwise it shows the blocking internet dialog once.
	 */
	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = null;
			NetworkInfo wifiNetInfo = null;
			if (connectivity != null) {
				mobNetInfo = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			}
			if (connectivity != null) {
				wifiNetInfo = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
			if ((wifiNetInfo != null && wifiNetInfo.isConnected())
					|| (mobNetInfo != null && mobNetInfo.isConnected())) {
				dismissInternetDialog();
			} else if (!internetAlertShown){
				showInternetDialog();
			}
		}
	};


	/*
         * internet connectivity and gps dialog handling
         */

	private void dismissGpsDialog() {
		// The flag and the reference are cleared only when a dialog is on screen; otherwise the
		// call does nothing.
		if (gpsDialog != null && gpsDialog.isShowing()) {
			gpsDialog.dismiss();
			gpsAlertShown=false;
			gpsDialog=null;
		}
	}

	private void showGpsDialog() {
		// Hides any progress spinner first. The dialog is not cancelable, so Back cannot close it;
		// the only ways out are the settings button or exit.
		AppUtils.dismissProgress();
		gpsAlertShown=true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.dialog_no_gps))
				.setMessage(getString(R.string.dialog_no_gps_messgae))
				.setPositiveButton(getString(R.string.dialog_enable_gps),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								// Opens location settings and drops the dialog; when the user
								// returns, onResume checks GPS again and shows a fresh dialog if
								// it is still off.
								Intent i = new Intent(
										"android.settings.LOCATION_SOURCE_SETTINGS");
								startActivity(i);
								dismissGpsDialog();
							}
						}
				)
				.setNegativeButton(getString(R.string.dialog_exit),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dismissGpsDialog();
								// Exit closes this activity instead of continuing without GPS.
								finish();
							}
						});
		gpsDialog = builder.create();
		if(!isFinishing())
				gpsDialog.show();
	}

	private void dismissInternetDialog() {
		if (internetDialog != null && internetDialog.isShowing()) {
			internetDialog.dismiss();
			internetAlertShown=false;
			internetDialog=null;
		}
	}

	/**
	 * Works like showGpsDialog but offers general settings, Wi-Fi settings or exit. Both settings
	 * buttons drop the dialog, so a later connectivity broadcast while still offline shows it
	 * again.
	 */
	private void showInternetDialog() {
		AppUtils.dismissProgress();
		internetAlertShown=true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.dialog_no_internet))
				.setMessage(getString(R.string.dialog_no_inter_message))
				.setPositiveButton(getString(R.string.dialog_enable_3g),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										"android.settings.SETTINGS");
								startActivity(intent);
								dismissInternetDialog();
							}
						}
				)
				.setNeutralButton(
						getString(R.string.dialog_enable_wifi),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
								dismissInternetDialog();
							}
						}

				)
				.setNegativeButton(getString(R.string.dialog_exit),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dismissInternetDialog();
								finish();
							}
						});
		internetDialog = builder.create();
		if(!isFinishing())
					internetDialog.show();
	}


	/*
         * User side menu item list handling
         */

	private void refreshMenu() {
		// Rebuilds the drawer entries in a fixed order: the entries from menuList,
		// then emergency contact if enabled, then logout. Each added entry gets its index at
		// insertion as its id. For example, with 5 listed entries, emergency contact gets id 5 and
		// logout id 6. The click handler relies on logout being last.
		menuItems.clear();
		// A null menuList still yields the logout entry, plus emergency contact when it is
		// enabled.
		if (menuList != null)
			menuItems.addAll(menuList);
		if (session.isEmergencyContactEnabled()) {
			MenuEntry emergencyContactItem = new MenuEntry();
			emergencyContactItem.setIcon("");
			emergencyContactItem.setId(menuItems.size());
			emergencyContactItem.setTitle(getString(R.string.text_menu_emergency_contact));
			menuItems.add(emergencyContactItem);
		}
		MenuEntry logoutItem = new MenuEntry();
		logoutItem.setIcon("");
		logoutItem.setId(menuItems.size());
		logoutItem.setTitle(getString(R.string.text_menu_logout));
		menuItems.add(logoutItem);
		menuAdapter.notifyDataSetChanged();
	}

	/*
	 * Moves the activity's content into the navigation drawer layout
	 */
	private void attachDrawerLayout() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			DrawerLayout drawer = (DrawerLayout) inflater.inflate(R.layout.drawer_layout, null);
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			// The decor view's first child holds the current content; it is detached and
			// reinserted at index 0 of the drawer's content area, so the drawer then wraps it.
			View content = decorView.getChildAt(0);
			decorView.removeView(content);
			((LinearLayout) drawer.findViewById(R.id.llContent)).addView(content, 0);
			// Pads the drawer list down by action bar height plus status bar height so its first
			// row sits below the bar; for example, 56 px plus 24 px gives 80 px of top padding.
			drawer.findViewById(R.id.left_drawer).setPadding(0, actionBar.getHeight() + getStatusBarHeight(), 0, 0);
			decorView.addView(drawer);
		}
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
	}

	/**
	 * Replaces the container with a trip fragment that receives the provider as a parcelable under
	 * the key "provider".
	 */
	public void showProviderDetails(Provider provider) {
		TripFragment fragment = new TripFragment();
		Bundle args = new Bundle();
		args.putParcelable("provider", provider);
		fragment.setArguments(args);
		this.replaceFragment(fragment, false,
				AppConstants.TAG_TRIP_FRAGMENT);
	}

	/** The rated driver's car in the title of the rating screen. */
	public void showFeedbackInfo(String make, String model, String distance, String color, String minutes, String year,
			String plate, String category, String photo, String trips, String ratings, String detailsId) {
		// Only make, model, color and plate are used; for example, "Make Model Red - ABC1234".
		setActionBarTitle(String.format("%s %s %s - %s", make, model, color, plate));
	}

	/** While a fragment owns the menu button it shows the back icon. */
	public void resetMenuState() {
		setActionBarIcon(R.drawable.back);
	}

	public void setMapShown(boolean mapShown){
		this.mapShown=mapShown;
	}

	@Override
	protected boolean isDrawerEnabled() {
		return false;
	}

	/**
	 * Routes on the ride status code parsed from data. Codes 1, 7 and 8 reopen the map on the
	 * request id from the same payload, and 2 through 6 parse a provider and show the feedback
	 * screen. Any other code leaves the screen unchanged. For example, status 7 with request id
	 * 120 calls showMapFragment(120), which continues that request.
	 */
	protected void handleProviderStatus(String data){
		int code = responseParser.getRideStatus(data);
		switch (code) {
			case 1:
			case 7:
			case 8:
				int id = responseParser.getRequestId(data);
				showMapFragment(id);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				Provider provider = responseParser.parseProvider(data);
				showProviderSummary(provider);
				break;
			default:
				break;
		}
	}

	public void showProviderSummary(Provider provider){
		try {
			// Blank duration and distance get zero defaults, for example "0 " plus the minutes
			// label, so the feedback screen never receives an empty value.
			if(TextUtils.isEmpty(provider.getDuration())){
				provider.setDuration("0 " + getString(R.string.text_mins));
			}
			if(TextUtils.isEmpty(provider.getDistance())){
				provider.setDistance("0.0 " + getString(R.string.text_miles));
			}
			FeedbackFragment providerSummaryFragment = new FeedbackFragment();
			Bundle args = new Bundle();
			args.putParcelable("provider", provider);
			providerSummaryFragment.setArguments(args);
			this.addFragment(providerSummaryFragment, false,
					AppConstants.TAG_FEEDBACK_FRAGMENT);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/*
         * cancel popup and change current payment
         */

	public void cancelPopup(View v) {
		// Restarts this activity with REORDER_TO_FRONT, which brings an existing instance in the
		// task to the front instead of creating another, and with no transition animation.
		Intent i = new Intent(this, MainDrawerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
	}

	public void changePayment(View v) {
		Intent intent = new Intent(this, ViewPaymentActivity.class);
		// Request code 666 is also used by the drawer's payment entry; the result returns through
		// onActivityResult, which forwards it to the trip, map and notification fragments.
		startActivityForResult(intent, 666);
	}

	/*
         * Showing fragments inside the container
         */

	public void showMapFragment(int id) {
		MapFragment mapFragment = MapFragment.newInstance();
		if(id > 0) {
			Bundle args = new Bundle();
			args.putInt("continueRequestId", id);
			args.putBoolean("isFromRequestOptions", false);
			mapFragment.setArguments(args);
		} else if(id == -1) {
			Bundle args = new Bundle();
			args.putBoolean("isFromRequestOptions", true);
			mapFragment.setArguments(args);
		}
		mapShown=true;
		this.replaceFragment(mapFragment, false, AppConstants.TAG_MAP_FRAGMENT);
	}


	/*
         * Registering device token to server
         */

	public void registerDevice() {
		// When offline it only shows a toast; no request is queued and nothing retries it.
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(getResources().getString(R.string.no_internet),
					this);
			return;
		}
		params = new HashMap<String, String>();
		final UrlConfig mUrlConfig = new UrlConfig(
				getApplicationContext());
		// The URL travels in the map under "url" next to the form fields; the reply arrives in
		// onResponse as code 67.
		params.put("url", mUrlConfig.updateDeviceToken);
		params.put("id", session.getUserId());
		params.put("device_token", session.getDeviceToken());
		params.put("token", session.getSessionToken());
		requestQueue.add(new ApiRequest(Method.POST, params,
				67, this, this));
	}

	protected void requestProfile() {
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(getResources().getString(R.string.no_internet),
					this);
			return;
		}
		// The spinner is dismissed in onResponse case 66 or in onErrorResponse.
		AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
		params = new HashMap<String, String>();
		// Id and session token are appended as query parameters, so the profile URL must already
		// end ready for "id=".
		params.put("url", new UrlConfig(getApplicationContext()).userProfile + "id=" + session.getUserId()
				+ "&token=" + session.getSessionToken());
		requestQueue.add(new ApiRequest(Method.GET, params,
				66, this, this));
	}


	/*
         * close soft keyboard if visible
         */

	public void hideKeyboard() {
		// Check if no view has focus:
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocusedView = this.getCurrentFocus();
		if (currentFocusedView != null && inputManager != null) {
			inputManager.hideSoftInputFromWindow(
					currentFocusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opened when device-token registration fails with error code 406. It is not cancelable, and
	 * OK sends the logout request and calls logout() at once, without waiting for the reply.
	 */
	public void showSecondLoginDialog() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setCancelable(false).setTitle(getString(R.string.text_error))
				.setMessage(getString(R.string.text_second_login))
				.setPositiveButton(getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								requestLogout();
								logout();
							}
						});
		AlertDialog dialog = builder.create();
		if (!isFinishing())
			dialog.show();
	}

	public void showLocationServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(
				getString(R.string.dialog_no_location_service_title))
				.setMessage(
						getString(R.string.dialog_no_location_service))
				.setPositiveButton(
						getString(R.string.dialog_enable_location_service),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// Dismisses the dialog before opening location settings; this
								// dialog is not kept in a field.
								if (dialog != null) dialog.dismiss();
								Intent intent = new Intent(
										"android.settings.LOCATION_SOURCE_SETTINGS");
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.dialog_exit),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
		AlertDialog locationServiceDialog = builder.create();
		if (!isFinishing()) locationServiceDialog.show();
	}

	/**
	 * The drawer clears logoutAllowed after opening this dialog. No, Back and Yes while offline set
	 * it back to true; Yes leaves it false while the logout request runs.
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder alertDialogBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		alertDialogBuilder.setTitle(getString(R.string.dialog_logout));
		alertDialogBuilder.setMessage(getString(R.string.dialog_logout_text));
		// set positive button: Yes message
		alertDialogBuilder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// on clicking yes, logout the current user
						requestLogout();
					}
				});
		// set negative button: No message
		alertDialogBuilder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// closing the dialog box
						logoutAllowed = true;
						dialog.cancel();
					}
				});
		// Back closes the dialog like No.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				logoutAllowed = true;
			}
		});
		if (!isFinishing())
			alertDialogBuilder.show();
	}

	/*
         * Get status bar height for adjusting drawer TOP padding
         */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name; if the identifier is not
		// found, the method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


	public void showFutureRequestDialog() {
		// The message is part one, the minutes and part two, separated by spaces; for example, 30
		// minutes gives part one + " 30 " + part two.
		int minutes = session.getFutureRequestMinutes();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(null)
				.setMessage(getString(R.string.text_confirm_future_request_part_1) + " " + String.valueOf(minutes) + " " +getString(R.string.text_confirm_future_request_part_2))
				.setPositiveButton(getString(R.string.text_ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								if (futureRequestDialog != null && futureRequestDialog.isShowing())
									futureRequestDialog.dismiss();
							}
						}
				);
		// Kept in a field so the OK handler can dismiss this exact dialog; a later call replaces
		// the reference.
		futureRequestDialog = builder.create();
		if(!isFinishing())
			futureRequestDialog.show();
	}

	/*
	 * Fragment results handling
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for startActivityForResult calls made by the activity arrive here, so they are
		// forwarded by hand. Only the trip, map and notification fragments receive them.
		super.onActivityResult(requestCode, resultCode, data);
		// handle return result from fragments
		List<Fragment> fragList = getSupportFragmentManager().getFragments();
		for (Fragment frag : fragList) {
			// null check is important
			// otherwise many unexpected null pointer exception will occur
			if (frag != null && frag.getTag() != null
					&& (frag.getTag().equals(AppConstants.TAG_TRIP_FRAGMENT)
					|| frag.getTag().equals(AppConstants.TAG_MAP_FRAGMENT)
					|| frag.getTag().equals(AppConstants.TAG_NOTIFICATION_FRAGMENT)))
				frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// An open notification fragment takes the back press first. It is popped with flag 1,
		// FragmentManager.POP_BACK_STACK_INCLUSIVE, which removes that entry itself, and the
		// notification button gets its click listener back.
		List<Fragment> fragList = getSupportFragmentManager().getFragments();
		for (Fragment frag : fragList) {
			if (frag != null && frag.getTag() != null
					&& frag.getTag().equals(AppConstants.TAG_NOTIFICATION_FRAGMENT)) {
				FragmentManager fm = getSupportFragmentManager();
				if(fm != null){
					fm.popBackStack(AppConstants.TAG_NOTIFICATION_FRAGMENT, 1);
					notificationButton.setOnClickListener(this);
					return;
				}
			}
		}
		// Any other back press clears the map's static ride-confirmed flag.
		if (MapFragment.rideConfirmed)
			MapFragment.rideConfirmed = false;
		if(mapShown){
			MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag(AppConstants.TAG_MAP_FRAGMENT);
			// Lets the map fragment consume the press when it had a schedule view to close; only
			// otherwise does goBack run.
			if(mapFragment != null && mapFragment.cancelScheduleIfShown())
				return;
		}
		goBack();
	}

	@Override
	public void onClick(View view) {
		// The menu button and the title both open the drawer and close the soft keyboard if it is
		// accepting text.
		switch (view.getId()) {
			case R.id.btnActionMenu:
			case R.id.tvTitle:
				drawerLayout.openDrawer(drawerList);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager != null && inputMethodManager.isAcceptingText()) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ab.a(getApplication(), "YOUR_API_KEY");
		userStorage = new AddressCacheUpdater(getApplicationContext());
		imageLoader = new AQuery(this);
		requestQueue = Volley.newRequestQueue(this);
		attachDrawerLayout();
		initActionBar();
		notificationButton.setVisibility(View.VISIBLE);
		setNotificationIcon(R.drawable.notification_box);
		setActionBarIcon(R.drawable.menu);

		imageOptions = new ImageOptions();
		// Profile photos are cached in memory and on disk, scaled to 200 px wide, with
		// default_user shown when loading fails.
		imageOptions.memCache = true;
		imageOptions.fileCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.default_user;
		setContentView(R.layout.activity_map);
		session = new UserSession(this);
		responseParser = new ApiClient(this);

		/*
		 * Initializing Navigation Drawer
		 */
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(this);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		menuItems = new ArrayList<MenuEntry>();
		menuAdapter = new MenuAdapter(this,
				menuItems);
		LayoutInflater inflater = getLayoutInflater();
		// The header takes list position 0, which shifts every menu entry by one, so position p
		// maps to menuItems.get(p - 1). On older platforms addHeaderView must be called before
		// setAdapter.
		View menuDrawerHeader = inflater.inflate(
				R.layout.menu_drawer, null);

		// adding menu header to drawer list
		drawerList.addHeaderView(menuDrawerHeader);
		drawerList.setAdapter(menuAdapter);


		profileImage = (ImageView) menuDrawerHeader.findViewById(R.id.ivMenuProfile);
		nameText = (MyFontTextView) menuDrawerHeader.findViewById(R.id.tvMenuName);

		ViewGroup.LayoutParams drawerParams = drawerList.getLayoutParams();
		// Fixes the list height to the screen height minus one pixel; for example, 1919 px on a
		// 1920 px tall display.
		drawerParams.height = getResources().getDisplayMetrics().heightPixels -1;
		drawerList.setLayoutParams(drawerParams);
		drawerList.requestLayout();
		refreshMenu();

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		drawerList
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
						// Position 0 is the header, which has no action.
						if (position == 0) {
							return;
						}
						drawerLayout.closeDrawer(drawerList);
						// Runs the action 350 ms later, after the drawer has had time to close.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Positions 1 to 5 are fixed actions, checked before the
								// size-based ones: profile request, bookings, payment screen,
								// history and referral, whatever entries menuList holds.
								if (position == 1) {
									requestProfile();
								} else if (position == 2) {
									BookingsFragment bookingsFragment = new BookingsFragment();
									if (MapFragment.rideConfirmed)
										MapFragment.rideConfirmed = false;
									replaceFragment(bookingsFragment, false,
											AppConstants.TAG_BOOKINGS_FRAGMENT);
								} else if (position == 3) {
									Intent intent = new Intent(
											MainDrawerActivity.this,
											ViewPaymentActivity.class);
									startActivityForResult(intent, 666);
								} else if (position == 4) {
									startActivity(new Intent(MainDrawerActivity.this, HistoryActivity.class));
								}
	//==================referral code==========
								else if(position==5)
								{
									// Stores the user id and session token in the private
									// "userData" preferences before opening the referral screen,
									// and passes along the title and content of menu entry 4.
									SharedPreferences preferences = getSharedPreferences("userData", MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("user_id", session.getUserId());
									editor.putString("session_token", session.getSessionToken());
									editor.apply();
									Intent referralIntent = new Intent(MainDrawerActivity.this,ReferralActivity.class);
									referralIntent.putExtra("title", menuItems.get(position-1).getTitle());
									referralIntent.putExtra("content", menuItems.get(position-1).getContent());
									startActivity(referralIntent);
								}else if (position == menuItems.size()) {
									if (logoutAllowed) {
										showLogoutDialog();
										logoutAllowed = false;
									}
								} else if (position == menuItems.size() - 1 && session.isEmergencyContactEnabled()) {
									startActivity(new Intent(MainDrawerActivity.this, EmergencyContactActivity.class));
								} else {
									// Any other position opens the terms dialog with that entry's
									// id; for example, position 6 with 8 listed entries passes the
									// id of menuItems.get(5), which is 5.
									new TermsDialog(
											MainDrawerActivity.this,
											menuItems.get(position - 1)
													.getId()).show();
								}
							}
						}, 350);
					}
				});

		user=userStorage.getUser();
		if (user!=null)
		{
			imageLoader.id(profileImage).progress(R.id.pBar)
					.image(user.getPicture(), imageOptions);

			// Strips line breaks from the names, so "Ana\n" becomes "Ana", before joining first
			// and last name with a space.
			String firstName = user.getFirstName().replaceAll("(\\r\\n|\\n)", "");
			String lastName = user.getLastName().replaceAll("(\\r\\n|\\n)", "");
			if (nameText != null) {
				nameText.setText(String.format("%s %s", firstName, lastName));
			}
		}

		// Both requests reply through onResponse, with codes 67 and 71.
		registerDevice();
		requestUserInfo();

	}

	/**
	 * Fetches the pending-debts total under request code 71; onResponse opens showPendingDebts
	 * when the total is positive.
	 */
	private void requestUserInfo() {
		params = new HashMap<String, String>();
		UrlConfig mUrlConfig = new UrlConfig(getApplicationContext());
		// Reads id and token through fresh UserSession instances rather than the session field.
		params.put("url", mUrlConfig.pendingDebts + "id=" + new UserSession(this).getUserId() + "&token="
				+ new UserSession(this).getSessionToken());
		requestQueue.add(new ApiRequest(Method.GET, params,
				71, this, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		com.d.a.ab.a(getApplication());
		if (receiversRegistered) {
			unregisterReceiver(connectivityReceiver);
			unregisterReceiver(gpsReceiver);
		}
	}

	@Override
	public void onDrawerClosed(View view) {
	}

	@Override
	public void onDrawerOpened(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null && inputMethodManager.isAcceptingText()) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {
		// method left blank
	}

	@Override
	public void onDrawerStateChanged(int arg0) {
		// method left blank
	}

	// error response handling
	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request only hides the spinner; no message is shown and nothing is retried.
		AppUtils.dismissProgress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		hideKeyboard();
		// The home button is consumed here; beyond hiding the keyboard, it does nothing.
		switch (item.getItemId()) {
			case android.R.id.home:
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResponse(String data, int requestCode) {
		super.onResponse(data, requestCode);
		switch (requestCode) {
			// Refreshes the cached user: the old record is cleared, the reply is saved, the login
			// method carries over from the current session, and then the profile screen opens.
			case 66: // profile
				AppUtils.dismissProgress();
				if (responseParser.isSuccess(data)) {
					AddressCacheUpdater storage = new AddressCacheUpdater(
							this);
					storage.clearUser();
					ApiClient mResponseParser = new ApiClient(this);
					mResponseParser.saveUser(data);
					new UserSession(this).setLoginBy(session.getLoginBy());
					responseParser.parseUser(data);
					Intent intent = new Intent(this, ProfileActivity.class);
					startActivity(intent);
				}
				break;
			case 11:
				if (responseParser.isSuccess(data)) {
					responseParser.parseUser(data);
				}
				break;
			// Wipes the session credentials, request location, current request, payment mode (set
			// to 0) and request id (set to -1) before calling logout(). This runs for any reply to
			// code 40, without checking isSuccess.
			case 40: // logout
				AppUtils.dismissProgress();
				session.setSessionToken("");
				session.setUserId("");
				session.setEmail("");
				session.setSocialId("");
				session
						.setRequestLocation((LatLng) null);
				session.setCurrentRequest(null);
				session.setPaymentMode(0);
				session.setRequestId(-1);
				session.clearRequest();
				logout();
				break;
			case 23:
				AppUtils.dismissProgress();
				break;
			case 14:
				break;
			case 9:
				AppUtils.dismissProgress();
				if (responseParser.isSuccess(data)) {
					responseParser.parseRequestStatus(data);
				}
				break;
			// Shows the debts dialog only for a positive total; a total of 0 or a failed reply
			// shows nothing.
			case 71: // pending debts
				if (responseParser.isSuccess(data)) {
					double pendingDebtsTotal = responseParser.getPendingDebtsTotal(data);
					if (pendingDebtsTotal > 0) {
						showPendingDebts(pendingDebtsTotal);
					}
				}
				break;

			// Registration failures with error code 406 open the second-login dialog, which logs
			// the user out; other failures are ignored.
			case 67: // device token registration
				if (!responseParser.isSuccess(data)) {
					int errorCode = responseParser.getErrorCode(data);
					if (errorCode == 406) {
						showSecondLoginDialog();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds and shows the dialog only while the field is null. The dialog is kept after closing,
	 * so later calls do nothing for the rest of this activity's life. The total prints through %s;
	 * for example, 12.5 shows as "R$ 12.5".
	 */
	public void showPendingDebts(double pendingDebtsTotal) {
		if (pendingDebtsDialog == null) {
			pendingDebtsDialog = new Dialog(this);
			pendingDebtsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (pendingDebtsDialog.getWindow() != null) {
				pendingDebtsDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
			pendingDebtsDialog.setContentView(R.layout.dialog_pending_debts);
			pendingDebtsDialog.setCancelable(false);

			MyFontTextView totalTextView = (MyFontTextView) pendingDebtsDialog
					.findViewById(R.id.tvPendingDebtTotal);
			if (totalTextView != null)
				totalTextView.setText(String.format("R$ %s", pendingDebtsTotal));

			Button closeButton = (Button) pendingDebtsDialog
					.findViewById(R.id.btnDialogClose);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pendingDebtsDialog != null
							&& pendingDebtsDialog.isShowing())
						pendingDebtsDialog.dismiss();
				}
			});
			if(!isFinishing())
				pendingDebtsDialog.show();
		}
	}

	/**
	 * Opens the booking details screen with the booking passed as the "bookingObj" extra.
	 */
	public void openBookingDetails(Booking booking){
		Intent intent = new Intent(MainDrawerActivity.this, BookingDetailsActivity.class);
		intent.putExtra("bookingObj", booking);
		startActivity(intent);
	}

	/**
	 * When offline, it shows a toast and sets logoutAllowed back so the drawer entry works again.
	 * When online, it shows a spinner and posts id and token, and the reply is handled in
	 * onResponse case 40.
	 */
	private void requestLogout() {
		if (!AppUtils
				.isNetworkConnected(MainDrawerActivity.this)) {
			AppUtils.showToast(getResources()
							.getString(R.string.no_internet),
					MainDrawerActivity.this);
			logoutAllowed = true;
			return;
		}
		AppUtils.showProgress(MainDrawerActivity.this,
				getString(R.string.progress_loading), false, null);
		params = new HashMap<String, String>();
		final UrlConfig mUrlConfig = new UrlConfig(
				getApplicationContext());
		params.put("url", mUrlConfig.logout);
		params.put("id", session.getUserId());
		params.put("token", session.getSessionToken());
		requestQueue.add(new ApiRequest(Method.POST, params,
				40, this, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks GPS on every resume, which covers returning from the settings screens the
		// dialogs open.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (!gpsAlertShown)
				showGpsDialog();
		} else {
			dismissGpsDialog();
		}
		// Registers both receivers on each resume; from then on, broadcasts keep the two dialogs
		// in step with the device state.
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(gpsReceiver, new IntentFilter(
				LocationManager.PROVIDERS_CHANGED_ACTION));
		receiversRegistered = true;
		// Refreshing the header and routing the intent need both network and GPS; if either is
		// missing, a later resume tries again.
		if( AppUtils.isNetworkConnected(this)
				&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			userStorage= new AddressCacheUpdater(getApplicationContext());
			user=userStorage.getUser();
			if (user != null) {
				imageLoader.id(profileImage).progress(R.id.pBar)
						.image(user.getPicture(), imageOptions);

				String firstName = user.getFirstName().replaceAll("(\\r\\n|\\n)", "");
				String lastName = user.getLastName().replaceAll("(\\r\\n|\\n)", "");
				if (nameText != null) {
					nameText.setText(String.format("%s %s", firstName, lastName));
				}
			}
			if(!intentHandled) {
				intentHandled=true;
				// checking extras for the provider status
				Intent intent = getIntent();
				if (intent != null) {
					String providerStatus = intent.getStringExtra("provider_status_extra");
					// A provider_status_extra routes through handleProviderStatus; without it, the
					// map opens with 0, which gives a fresh fragment with no arguments.
					if (providerStatus != null) {
						handleProviderStatus(providerStatus);
					} else {
						showMapFragment(0);
					}
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
         * Receive memory trim message and free up memory
         */
	@Override
	public void onTrimMemory(int level) {
		// Once the UI is hidden, the menu button reference and the request map are dropped; each
		// request builds a new map, so later requests still work. Any other level asks the runtime
		// for a garbage collection.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			// Release as much memory as we can.
			if (menuButton != null)
				menuButton = null;
			if (params != null) {
				params.clear();
				params = null;
			}
		} else {
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	/**
	 * Shows the price-estimate explanation; its OK button only closes the dialog.
	 */
	public void showEstimativeAlert(View v) {
		AlertDialog.Builder alertDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialog = new AlertDialog.Builder(this);
		}
		if(!isFinishing()) {
			alertDialog.setTitle(getString(R.string.estimate_price)).setMessage(getString(R.string.estimate_price_message))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
		}
	}
}
