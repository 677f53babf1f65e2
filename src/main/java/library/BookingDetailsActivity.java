/*
 * Shows one booking passed in the intent and lets the user cancel it. onCreate fills pickup,
 * destination, date, time, vehicle and a map image from the Booking object; the cancel text runs
 * cancelBooking, which checks the network and opens a confirmation dialog. Confirming sends the
 * cancellation with request code 42, and onResponse returns to MainDrawerActivity on success or
 * shows an error toast.
 */
package library;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.br.urbamobi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import library.models.Booking;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class BookingDetailsActivity extends BaseActivity implements ComponentCallbacks2 {
	private TextView pickupAddressView, destinationView, bookingDateView,
			pickupTimeView, vehicleView;
	private ImageView mapView;
	private Booking booking;
	private ApiClient parser;
	private RequestQueue mRequestQueue;
	private UserSession session;
	private AlertDialog confirmDialog;
	/**
	 * Starts as the time the activity was created and keeps that value if the booking's date
	 * string fails to parse.
	 */
	private Date bookingDate = new Date();

	/**
	 * Held as a field so onTrimMemory can release it.
	 */
	private HashMap<String, String> requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_details);
		setActionBarTitle(getString(R.string.title_activity_booking_details));
		setActionBarIcon(R.drawable.back);
		notificationButton.setVisibility(View.INVISIBLE);
		ImageOptions opts = new ImageOptions();
		opts.fileCache = true;
		opts.memCache = true;
		opts.fallback = R.drawable.no_items;
		AQuery imgLoader = new AQuery(this);

		if (getIntent() != null) {
			// The booking is read from the bookingObj extra; the lines below use it with no null
			// check, so callers must supply it.
			booking = (Booking) getIntent().getSerializableExtra("bookingObj");
		}
		parser = new ApiClient(this);
		session = new UserSession(this);
		pickupAddressView = (TextView) findViewById(R.id.tvPickupAddr);
		destinationView = (TextView) findViewById(R.id.tvDestAddr);
		bookingDateView = (TextView) findViewById(R.id.tvBookingDate);
		pickupTimeView = (TextView) findViewById(R.id.pickUpTime);
		vehicleView = (TextView) findViewById(R.id.tvVehicle);
		mapView = (ImageView) findViewById(R.id.ivBookingMapBig);

		findViewById(R.id.tvCancelRequest).setOnClickListener(this);
		
		pickupAddressView.setText(booking.getPickupAddress());
		// A destination equal to the literal dest_address, in any letter case, counts as none and
		// leaves the view empty.
		if (!booking.getDestinationAddress().equalsIgnoreCase("dest_address")) {
			destinationView.setText(booking.getDestinationAddress());
		}

		// The map is cached on disk and in memory, with the pBar view shown while loading and the
		// no_items image on failure.
		imgLoader.id(mapView).progress(R.id.pBar).image(booking.getMapUrl(),
				opts);
		
		// The stored date must follow yyyy-MM-dd HH:mm:ss; it is read in the device's default
		// locale and time zone.
		SimpleDateFormat bdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			bookingDate = bdFormat.parse(booking.getDateTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The date and the time have formatters of their own, so day and month names of any length fit.
		SimpleDateFormat disFormat = new SimpleDateFormat("EEE, d MMM");

		bookingDateView
				.setText(disFormat.format(bookingDate));
		pickupTimeView.setText(new SimpleDateFormat("HH:mm").format(bookingDate));
		vehicleView.setText(booking.getVehicle());
		mRequestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected boolean isValid() {
		// Always returns false; this screen has no form to check.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnActionMenu:
			onBackPressed();
			break;
		case R.id.tvCancelRequest:
			cancelBooking();
			break;
		default:
			break;
		}

	}

	/**
	 * Without a connection only a toast is shown; otherwise the user must confirm in the dialog
	 * before anything is sent.
	 */
	private void cancelBooking() {
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(
					getResources().getString(R.string.dialog_no_inter_message),
					this);
			return;
		}
		showCancelDialog();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.showVolleyError(error, this);
		AppUtils.dismissProgress();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Only code 42, the cancellation, is handled, and progress is dismissed on both outcomes.
		switch (requestCode) {
		case 42:
			if (parser.isSuccess(response)) {
				AppUtils.dismissProgress();
				AppUtils.showToast(getString(R.string.text_request_cancel),
						this);
				Intent i = new Intent(this, MainDrawerActivity.class);
				// CLEAR_TOP removes any activities above an existing MainDrawerActivity so the
				// user lands back on it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				AppUtils.dismissProgress();
				AppUtils.showToast("Error", this);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Builds a yes/no dialog that cannot be dismissed by back or outside taps; the listeners reach
	 * it through confirmDialog, which is assigned before show, so it is set by the time a button
	 * is pressed.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
		confirmBuilder.setCancelable(false);
		confirmBuilder
				.setTitle(null)
				.setMessage(getString(R.string.text_cancel_this_request))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								confirmDialog.dismiss();
								AppUtils.showProgress(
										BookingDetailsActivity.this,
										BookingDetailsActivity.this
												.getResources()
												.getString(
														R.string.progress_canceling_trip),
										false, null);
								// A fresh map for each confirmation holds the session token, user
								// id and this booking's request id.
								requestParams = new HashMap<String, String>();
								requestParams
										.put("url",
												new UrlConfig(
														getApplicationContext())
														.deleteFutureRequest);
								requestParams.put("token",
										session.getSessionToken());
								requestParams.put("id",
										session.getUserId());
								requestParams
										.put("request_id",
												String.valueOf(booking.getRequestId()));
								ApiRequest req = new ApiRequest(
										1, requestParams,
										42,
										BookingDetailsActivity.this,
										BookingDetailsActivity.this);
								mRequestQueue.add(req);
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								confirmDialog.dismiss();
							}
						});
		confirmDialog = confirmBuilder.create();
		confirmDialog.show();

	}

	/**
	 * On TRIM_MEMORY_UI_HIDDEN the view references and the request map are dropped; other levels
	 * only ask the runtime to collect garbage.
	 */
	@Override
	public void onTrimMemory(int level) {
		switch (level) {
		case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
			if (pickupAddressView != null) {
				pickupAddressView = null;
			}
			if (destinationView != null) {
				destinationView = null;
			}
			if (bookingDateView != null) {
				bookingDateView = null;
			}
			if (pickupTimeView != null) {
				pickupTimeView = null;
			}
			if (vehicleView != null) {
				vehicleView = null;
			}
			if (mapView != null) {
				mapView = null;
			}
			if (requestParams != null) {
				requestParams.clear();
				requestParams = null;
			}
			break;
		default:
			Runtime.getRuntime().gc();
			System.gc();
			break;
		}
	}

}
