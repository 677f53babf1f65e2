/*
 * Static helpers shared by the app's screens: one loading dialog, a provider-detail dialog, error
 * and session dialogs, toasts and a top-of-window banner, plus input checks for CPF numbers and
 * e-mail addresses. Every dialog lives in a static field, so show and dismiss calls from any
 * screen act on the same instance. A show call made while the loading or provider dialog is up
 * either returns or refreshes the open dialog rather than stacking a second one. HTTP and Volley
 * failures map to string resources shown as toasts. A 406 status opens a blocking dialog whose OK
 * button sends a logout request when online, clears the session and starts the register screen.
 */
package library.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.br.urbamobi.R;

import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.RegisterActivity;
import library.fragments.MapFragment;
import library.listeners.CancelListener;
import library.models.Provider;
import library.network.ApiRequest;

@SuppressLint("NewApi")
public class AppUtils {

	/**
	 * Becomes true when showProviderDetail builds a new dialog and false in hideProviderDetail;
	 * the refresh path leaves it unchanged.
	 */
	public static boolean providerDetailShown = false;

	/**
	 * Activity and message of the latest toast request; the toast runnables read these fields when
	 * they run, not when posted, so a later call made before the UI thread runs an earlier one
	 * changes what that one shows.
	 */
	public static Activity currentActivity = null;
	public static String lastMessage;

	/**
	 * Listener for the loading dialog's cancel button; the button reads this field at click time,
	 * so clearing it in dismissProgress or resetProgress turns later clicks into no-ops.
	 */
	private static CancelListener cancelListener;
	/**
	 * Listener for the provider dialog's cancel button, read at click time and cleared by
	 * hideProviderDetail.
	 */
	private static CancelListener providerListener;

	/**
	 * Single shared instances: showing a new dialog replaces the reference, and the dismiss
	 * helpers null some of them so the next show call builds a fresh one.
	 */
	private static Dialog loadingDialog, providerDialog, waitDialog;
	private static ProgressDialog progressDialog;
	/**
	 * Spinning image inside loadingDialog; the dismiss helpers act only when it and the dialog are
	 * both set, and they clear its animation before dismissing.
	 */
	@SuppressLint("StaticFieldLeak")
	private static ImageView progressImage;
	private static Animation spinAnimation;
	private static AlertDialog errorDialog, sessionDialog;
	private static float defaultScale=1;
	/**
	 * Banner currently on screen, if any; showNotificationPopup closes it before opening another,
	 * so at most one is tracked.
	 */
	private static PopupWindow notificationPopup;

	/** Forgets a status banner left from an earlier screen. */
	public static void initNotificationPopup() {
		// Drops the reference without dismissing, so a banner still showing stays up but
		// removeNotificationPopup can no longer close it.
		notificationPopup = null;
	}

	/** In-app status banner at the top of the window; a tap closes it. */
	public static void showNotificationPopup(String message, Activity activity) {
		// Closing the previous banner first keeps only one banner up.
		removeNotificationPopup();
		View layout = activity.getLayoutInflater().inflate(R.layout.popup_notification_window, null);
		((TextView) layout.findViewById(R.id.tvPopupMsg)).setText(message);
		final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Tapping anywhere on the banner closes it; the field keeps pointing at it until the next
		// remove call, which checks isShowing first.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// Anchored on the decor view with TOP gravity and zero offsets, so it spans the top edge
		// of the window.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		notificationPopup = popup;
	}

	public static void removeNotificationPopup() {
		if (notificationPopup != null && notificationPopup.isShowing())
			notificationPopup.dismiss();
		notificationPopup = null;
	}

	/**
	 * Builds and shows the shared loading dialog with a spinning image, an optional title and a
	 * cancel button that appears only when a listener is given. A call while the dialog is already
	 * showing returns at once, keeping the first caller's message and listener.
	 */
	public static void showProgress(Activity activity, String message,
			boolean isCancelable, final CancelListener cancelListener1) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}

		// Stored before the dialog is built so the visibility check and the click handler below
		// both see it.
		AppUtils.cancelListener = cancelListener1;

		loadingDialog = new Dialog(activity, R.style.MyDialog);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(loadingDialog.getWindow() != null)
		{
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		loadingDialog.setContentView(R.layout.progress_bar_cancel);

		progressImage = (ImageView) loadingDialog.findViewById(R.id.ivProgressBar);

		// Show Title bar if set
		if (!TextUtils.isEmpty(message)) {
			((TextView) loadingDialog.findViewById(R.id.tvTitle)).setText(message);
		}

		// The shared layout also holds a provider section; this variant hides it.
		RelativeLayout providerLayout=(RelativeLayout) loadingDialog.findViewById(R.id.includeProvider);
		providerLayout.setVisibility(View.GONE);

		Button cancelButton = (Button) loadingDialog.findViewById(R.id.btnCancel);
		if (AppUtils.cancelListener == null) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AppUtils.cancelListener != null) {
					AppUtils.cancelListener.onCancel();
				}
			}
		});

		spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_updown);

		progressImage.startAnimation(spinAnimation);

		loadingDialog.setCancelable(isCancelable);

		// The dialog is built even for a finishing activity but shown only otherwise; the unshown
		// dialog fails the isShowing check, so the next call replaces it.
		if (!(activity).isFinishing())
			loadingDialog.show();


	}

	/**
	 * Shows a non-cancelable dialog with the provider's photo, full name and a progress bar, and
	 * routes its cancel button to the given listener. If the dialog is already open, only the
	 * listener, photo and name are updated in place. The photo loads through AQuery with file and
	 * memory caching and the default user image as fallback.
	 */
	public static void showProviderDetail(Activity activity, final CancelListener cancelListener,Provider provider) {

		// Replaced on both paths, so a refresh also switches which listener the open dialog's
		// cancel button calls.
		AppUtils.providerListener = cancelListener;

		ImageOptions options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.fallback = R.drawable.default_user;

		// A dialog still showing is filled with this provider instead of being replaced.
		if(providerDialog != null && providerDialog.isShowing()){
			ImageView ivProviderPhotoDialog = providerDialog.findViewById(R.id.ivProviderPhotoDialog);
			TextView tvProviderNameDialog = providerDialog.findViewById(R.id.tvProviderNameDialog);

			AQuery loader = new AQuery(activity).id(ivProviderPhotoDialog).progress(R.id.pBar);//image showing
			loader.image(provider.getPhotoUrl(), options);

			tvProviderNameDialog.setText(String.format("%s %s", provider.getFirstName(), provider.getLastName()));

			return;
		}

		providerDialog=new Dialog(activity);
		providerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		if(providerDialog.getWindow() != null)
		{
			providerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}

		providerDialog.setContentView(R.layout.dialog_provider_detail);

		// The back key and outside taps do not close it; hideProviderDetail dismisses it.
		providerDialog.setCancelable(false);

		providerDetailShown = true;

		ImageView ivProviderPhotoDialog = providerDialog.findViewById(R.id.ivProviderPhotoDialog);
		TextView tvProviderNameDialog = providerDialog.findViewById(R.id.tvProviderNameDialog);


		AQuery loader = new AQuery(activity).id(ivProviderPhotoDialog).progress(R.id.pBar);
		loader.image(provider.getPhotoUrl(), options);

		tvProviderNameDialog.setText(String.format("%s %s", provider.getFirstName(), provider.getLastName()));

		ProgressBar pdContactingProvider = providerDialog.findViewById(R.id.pdContactingProvider);

		Button cancelButton = providerDialog.findViewById(R.id.tvProviderDetailCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (providerListener != null) {
					providerListener.onCancel();
				}
			}
		});

		if (!(activity).isFinishing())
			providerDialog.show();

		pdContactingProvider.setVisibility(View.VISIBLE);

	}

	/**
	 * Maps an HTTP status code to a string resource and shows it as a toast. Codes 401 and 408 get
	 * no toast, and 406 opens the session-expired dialog in place of a toast. Any other code falls
	 * to the default branch and keeps the empty message.
	 */
	public static void showHttpError(int statusCode, Activity activity) {
		String errorMessage = "";
		switch (statusCode) {
			case 401:
				errorMessage = activity.getResources().getString(R.string.error_401);
				break;
			case 403:
				errorMessage = activity.getResources().getString(R.string.error_403);
				break;
			case 402:
				errorMessage = activity.getResources().getString(R.string.error_402);
				break;
			case 404:
				errorMessage = activity.getResources().getString(R.string.error_404);
				break;
			case 405:
				errorMessage = activity.getResources().getString(R.string.error_405);
				break;
			case 406:
				errorMessage = activity.getResources().getString(R.string.error_406);
				// Opened inside the switch, before the finishing check at the end, so it relies
				// only on the finishing check inside showSessionExpiredDialog.
				showSessionExpiredDialog(activity);
				break;
			case 407:
				errorMessage = activity.getResources().getString(R.string.error_407);
				break;
			case 408:
				errorMessage = activity.getResources().getString(R.string.error_408);
				break;
			case 409:
				errorMessage = activity.getResources().getString(R.string.error_409);
				break;
			case 410:
				errorMessage = activity.getResources().getString(R.string.error_410);
				break;
			case 411:
				errorMessage = activity.getResources().getString(R.string.error_411);
				break;
			case 413:
				errorMessage = activity.getResources().getString(R.string.error_413);
				break;
			case 412:
				errorMessage = activity.getResources().getString(R.string.error_412);
				break;
			case 414:
				errorMessage = activity.getResources().getString(R.string.error_414);
				break;
			case 415:
				errorMessage = activity.getResources().getString(R.string.error_415);
				break;
			case 416:
				errorMessage = activity.getResources().getString(R.string.error_416);
				break;
			case 417:
				errorMessage = activity.getResources().getString(R.string.error_417);
				break;
			case 418:
				errorMessage = activity.getResources().getString(R.string.error_418);
				break;
			case 419:
				errorMessage = activity.getResources().getString(R.string.error_419);
				break;
			case 420:
				errorMessage = activity.getResources().getString(R.string.error_420);
				break;
			case 421:
				errorMessage = activity.getResources().getString(R.string.error_421);
				break;
			case 422:
				errorMessage = activity.getResources().getString(R.string.error_422);
				break;
			case 423:
				errorMessage = activity.getResources().getString(R.string.error_423);
				break;
			case 424:
				errorMessage = activity.getResources().getString(R.string.error_424);
				break;
			case 425:
				errorMessage = activity.getResources().getString(R.string.error_425);
				break;
			case 426:
				errorMessage = activity.getResources().getString(R.string.error_426);
				break;
			case 427:
				errorMessage = activity.getResources().getString(R.string.error_427);
				break;
			case 428:
				errorMessage = activity.getResources().getString(R.string.error_428);
				break;
			case 429:
				errorMessage = activity.getResources().getString(R.string.error_429);
				break;
			case 430:
				errorMessage = activity.getResources().getString(R.string.error_430);
				break;
			case 451:
				errorMessage = activity.getResources().getString(R.string.error_451);
				break;
			case 478:
				errorMessage = activity.getResources().getString(R.string.error_478);
				break;
			case 484:
				errorMessage = activity.getResources().getString(R.string.error_484);
				break;
			case 501:
				errorMessage = activity.getResources().getString(R.string.error_501);
				break;
			case 505:
				errorMessage = activity.getResources().getString(R.string.error_505);
				break;
			case 512:
				errorMessage = activity.getResources().getString(R.string.error_512);
				break;
			case 513:
				errorMessage = activity.getResources().getString(R.string.error_513);
				break;
			default:
				break;
		}
		if (activity != null && !activity.isFinishing()) {
			// 406 already showed its dialog; 401 and 408 produce no feedback here.
			if (statusCode != 406 && statusCode != 401 && statusCode != 408) {
				AppUtils.showToast(errorMessage, activity);
			}
		}
	}

	/**
	 * Chooses a message by Volley error subclass, testing NetworkError, ServerError and
	 * TimeoutError in that order with a generic message otherwise, and shows it as a toast; any
	 * exception while doing so is printed and swallowed.
	 */
	public static void showVolleyError(VolleyError volleyError, Activity activity) {
		try {
			DebugLog.log("TAG", volleyError.getMessage());
			String errorMessage = "";
			if (volleyError instanceof NetworkError) {
				errorMessage = activity.getResources().getString( R.string.error_volley_server_connection);
			} else if (volleyError instanceof ServerError) {
				errorMessage =activity.getResources().getString( R.string.error_volley_server);
			} else if (volleyError instanceof TimeoutError) {
				errorMessage = activity.getResources().getString( R.string.error_volley_timeout);
			} else {
				errorMessage = activity.getResources().getString( R.string.error_volley_generic);
			}
			if (!(activity).isFinishing()) {
				AppUtils.showToast(errorMessage, activity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts through runOnUiThread, so it may be called from a background thread; a null or
	 * finishing activity gets no toast.
	 */
	public static void showToast(final String message, Activity activity) {
		currentActivity = activity;
		lastMessage = message;
		if (currentActivity != null && !currentActivity.isFinishing()) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(currentActivity, lastMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Blocking alert whose only button ends the calling activity; setCancelable(false) keeps back
	 * and outside taps from closing it without finishing.
	 */
	public static void showAlert(String title, String message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});

		if (activity != null && !activity.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * True as soon as any network reported by the connectivity service is CONNECTED; false when
	 * there is no service, no network list or none connected.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		boolean flag = false;
		ConnectivityManager connectivityManager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return flag;
		}
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	/**
	 * Uses checkCallingOrSelfPermission, so during an incoming IPC call the calling process's
	 * grant is checked, otherwise this app's own.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;

	}



	/**
	 * Resets the shown flag and the cancel listener unconditionally, but dismisses and drops the
	 * dialog only when it is showing; a dialog built but not showing stays referenced, and the
	 * next showProviderDetail call builds a new one anyway.
	 */
	public static void hideProviderDetail(){
		try {
			providerDetailShown = false;

			providerListener = null;

			if (providerDialog!=null && providerDialog.isShowing()) {

				providerDialog.dismiss();
				providerDialog=null;


			}} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Whitespace-only strings count as blank: "  " trims to length 0 and returns true.
	 */
	public static boolean isBlank(String input) {
		return (input == null || input.trim().length() == 0);
	}


	/**
	 * False for a null string or array and for an empty list of prefixes; returns on the first
	 * prefix that matches, so startsWithAny("+55 11", "+55", "0") is true after one check.
	 */
	public static boolean startsWithAny(String str, String... values) {
		if (str == null || values == null) {
			return false;
		}
		for (String value : values) {
			if (str.startsWith(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the reference only when the progress dialog was showing; exceptions are printed and
	 * swallowed.
	 */
	public static void dismissProgressSpinner() {
		try {
			if (progressDialog!=null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing at all while MapFragment.restoring is true, leaving both the dialog and its
	 * cancel listener in place; otherwise acts like resetProgress.
	 */
	public static void dismissProgress() {
		try {
			if (!MapFragment.restoring) {
				cancelListener = null;
				if (loadingDialog != null && progressImage != null) {
					progressImage.clearAnimation();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Unconditional form of dismissProgress: drops the cancel listener, stops the spin animation,
	 * closes the dialog if showing and clears the reference so the next show call rebuilds it.
	 */
	public static void resetProgress(){
		try {
			cancelListener = null;
			if (loadingDialog != null && progressImage!=null) {
				progressImage.clearAnimation();

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog=null;
			}} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * Skipped for a finishing activity; the field keeps the old dialog, and the isShowing check
	 * makes repeat calls do nothing.
	 */
	public static void dismissErrorDialog(Activity activity) {
		if (!activity.isFinishing()) {
			if (errorDialog != null && errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
		}
	}

	/**
	 * Replaces any open error dialog with a cancelable one holding the message, using the light
	 * Material alert theme on API 21 and later. The OK listener is empty, so pressing OK only
	 * closes the dialog.
	 */
	public static void showErrorDialog(String message, final Activity activity) {
		dismissErrorDialog(activity);
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		builder.setCancelable(true).setMessage(message).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		errorDialog = builder.create();
		if (!activity.isFinishing()) {
			errorDialog.show();
		}
	}

	/**
	 * Same flow as showProgress except that the provider section keeps the visibility the layout
	 * gives it; both fill the same loadingDialog field, so whichever runs first while none is
	 * showing wins.
	 */
	public static void showProgressWithCancel(Activity activity,
			String message, boolean isCancelable,final CancelListener cancelListener) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}

		AppUtils.cancelListener = cancelListener;

		loadingDialog = new Dialog(activity, R.style.MyDialog);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(loadingDialog.getWindow() != null)
		{
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		loadingDialog.setContentView(R.layout.progress_bar_cancel);

		progressImage = (ImageView) loadingDialog.findViewById(R.id.ivProgressBar);

		if (!TextUtils.isEmpty(message)) {
			((TextView) loadingDialog.findViewById(R.id.tvTitle)).setText(message);
		}

		Button cancelButton = (Button) loadingDialog.findViewById(R.id.btnCancel);
		if (AppUtils.cancelListener == null) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AppUtils.cancelListener != null) {
					AppUtils.cancelListener.onCancel();
				}
			}
		});

		spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_updown);

		progressImage.startAnimation(spinAnimation);

		loadingDialog.setCancelable(isCancelable);

		if (!(activity).isFinishing())
			loadingDialog.show();



	}


	/**
	 * Checks a Brazilian CPF as 11 characters whose last two are check digits. Each check digit
	 * comes from a weighted sum mod 11: weights 10 down to 2 over the first nine digits, then 11
	 * down to 2 over the first ten. Example: 111444777 sums to 162, 162 mod 11 is 8, 11-8 gives 3;
	 * 1114447773 sums to 204, 204 mod 11 is 6, 11-6 gives 5, so 11144477735 is valid.
	 */
	public static boolean isValidCpf(String cpf) {

		// Null is tested first because the other tests dereference the string; the ten same-digit
		// strings are rejected by name because each of them passes the check-digit arithmetic
		// below.
		if ((cpf == null) // if CPF is null,
				|| (cpf.equals("00000000000")) // or has not 11 digits
				|| (cpf.equals("11111111111"))
				|| (cpf.equals("22222222222"))
				|| (cpf.equals("33333333333"))
				|| (cpf.equals("44444444444"))
				|| (cpf.equals("55555555555"))
				|| (cpf.equals("66666666666"))
				|| (cpf.equals("77777777777"))
				|| (cpf.equals("88888888888"))
				|| (cpf.equals("99999999999"))
				|| (cpf.length() != 11))
			return false;

		// digit variables
		char dig10, dig11;

		// int (numeric) variables
		int sm, i, r, num, peso;

		try {

			// "Weight" is the initial multiplier, of the first nine digits that is 10
			sm = 0;
			peso = 10;
			for (i = 0; i < 9; i++) {

				//Convert char to int subtracting '0' from a digit char
				num = (int) (cpf.charAt(i) - '0');

				//Multiplicação do número pelo peso
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			//Validation calc
			r = 11 - (sm % 11);
			// Remainders 0 and 1 give r of 11 and 10, which do not fit in one digit, so the check
			// digit becomes 0.
			if ((r == 10) || (r == 11))
				dig10 = '0';
			else
				dig10 = (char) (r + '0');

			// "Weight" is the initial multiplier, of the first ten digits that is 11
			sm = 0;
			peso = 11;
			for (i = 0; i < 10; i++) {
				num = (int) (cpf.charAt(i) - '0');
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			//Validation calc
			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11))
				dig11 = '0';
			else dig11 = (char) (r + '0');

			// Returns true if both digits calculated equal to those informed
			if ((dig10 == cpf.charAt(9)) && (dig11 == cpf.charAt(10)))
				return (true);
			else return (false);
		} catch (InputMismatchException erro) {
			return (false);
		}

	}


	public static boolean isValidEmail(String email) {
		if (email == null || email.length() == 0) {
			return false;
		}
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as showToast but uses a long toast
	 */
	public static void showLongToast(final String message, Activity activity) {
		currentActivity = activity;
		lastMessage = message;
		if (currentActivity != null && !currentActivity.isFinishing()) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(currentActivity, lastMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Replaces the comma in a string with a dot.
     */
	public static String replaceCommaWithDot(String val){
		// Every comma is replaced: "12,50" becomes "12.50" and "1,234,5" becomes "1.234.5".
		return val.replace(',', '.');
	}

	/**
	 * Logs out the user when he is unauthorized
	 * @param activity
	 */
	private static void forceLogout(final Context activity) {

		// Callers pass an Activity; the cast throws ClassCastException for any other Context.
		final Activity mActivity = (Activity) activity;

		// Offline, only a toast appears and no logout request is sent.
		if (!AppUtils.isNetworkConnected(mActivity)) {
			AppUtils.showToast(
					activity.getResources().getString(R.string.no_internet), mActivity);
			return;
		}

		// Loading dialog without a cancel button; showSessionExpiredDialog dismisses it right
		// after starting the register screen, without waiting for the request.
		AppUtils.showProgress(mActivity, activity.getString(R.string.progress_loading), false, null);

		HashMap<String, String> params = new HashMap<>();
		params.put("url", new UrlConfig(activity).logout);
		// Id and token are read now, while the session still holds them; the dialog handler clears
		// the session right after this method returns, so this call must stay before clear().
		UserSession session = new UserSession(activity);
		params.put("id", session.getUserId());
		params.put("token", session.getSessionToken());

		// A new Volley queue is created for this single request; the success listener is null and
		// failures are only logged.
		Volley.newRequestQueue(activity).add(new ApiRequest(Method.POST, params, 40,
				null,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						DebugLog.log(AppConstants.TAG, error.getMessage());
					}
				}));

	}

	/**
	 * Shows a dialog that the user was unauthorized
	 * @param activity
     */
	private static void showSessionExpiredDialog(final Activity activity) {
		// Closes an earlier session dialog first so repeated 406 responses leave one dialog up.
		dismissSessionDialog(activity);

		AlertDialog.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		// Not cancelable, so the user must press OK, which runs the logout sequence.
		builder.setCancelable(false)
				.setTitle(activity.getString(R.string.text_error))
				.setMessage(activity.getString(R.string.text_second_login))
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// forceLogout copies the user id and token into the request before clear()
						// wipes them, and dismissProgress runs before finish so the loading dialog
						// opened by forceLogout is closed.
						forceLogout((Context) activity);
						new UserSession(activity).clear();

						Intent i = new Intent(activity, RegisterActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// REORDER_TO_FRONT brings an existing register screen forward instead of
						// stacking a new one.
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						activity.startActivity(i);
						dismissProgress();
						activity.finish();

					}
				});
		sessionDialog = builder.create();
		if (!activity.isFinishing()) {
			sessionDialog.show();
		}

	}

	/**
	 * Same pattern as dismissErrorDialog, applied to the session dialog.
	 */
	private static void dismissSessionDialog(Activity activity) {
		if (!activity.isFinishing()) {
			if (sessionDialog != null && sessionDialog.isShowing()) {
				sessionDialog.dismiss();
			}
		}
	}

	/**
	 * Hides the provider dialog too, then closes waitDialog if it is showing; the waitDialog
	 * reference is kept.
	 */
	public static void hideWaitDialog(){
		hideProviderDetail();
		if(waitDialog!=null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
	}

}
