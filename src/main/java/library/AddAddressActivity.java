/*
 * Collects a postal address and sends it to the server for the signed-in user. A watcher on the
 * zip field reformats typed digits into the mask and, once eight digits are present, calls
 * lookupZipCode, whose reply under code 82 fills street, neighborhood, city, state and country.
 * The submit button runs isValid and then submitAddress, whose reply under code 83 refreshes the
 * address cache, stores the returned addresses and leaves the screen. Both requests report back
 * through onResponse or onErrorResponse, and onResponse tells them apart only by the code passed
 * to ApiRequest.
 */
package library;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.component.MyFontEdittextView;
import library.db.AddressCacheUpdater;
import library.model.AddressInfo;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class AddAddressActivity extends BaseActivity {
	private MyFontEdittextView zipCodeField, addressField, neighborhoodField,
			addressNumberField, complementField, stateField, cityField,
			countryField;
	/**
	 * Each '#' takes one digit and the other characters are separators, so the eight digits
	 * 12345678 show as 12.345-678.
	 */
	private String zipMask = "##.###-###";
	/**
	 * Set just before the watcher calls setText on its own field, so the nested onTextChanged that
	 * setText fires is recognised and not formatted a second time.
	 */
	private boolean updatingZip;
	/**
	 * Digits seen at the last rewrite; comparing against it tells typing (more digits, separators
	 * added) from deleting (separators dropped).
	 */
	private String lastZipDigits = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		setActionBarTitle(getString(R.string.text_add_address));
		setActionBarIcon(R.drawable.back);
		secondaryActionView.setVisibility(View.INVISIBLE);
		notificationButton.setVisibility(View.INVISIBLE);
		zipCodeField = (MyFontEdittextView) findViewById(R.id.etAddAddressZipCode);
		addressField = (MyFontEdittextView) findViewById(R.id.etAddAddressAddress);
		neighborhoodField = (MyFontEdittextView) findViewById(R.id.etAddAddressNeighborhood);
		addressNumberField = (MyFontEdittextView) findViewById(R.id.etAddAddressAddNumber);
		complementField = (MyFontEdittextView) findViewById(R.id.etAddAddressAddComplement);
		stateField = (MyFontEdittextView) findViewById(R.id.etAddAddressState);
		cityField = (MyFontEdittextView) findViewById(R.id.etAddAddressCity);
		countryField = (MyFontEdittextView) findViewById(R.id.etAddAddressCountry);
		((Button) findViewById(R.id.updateAddress)).setOnClickListener(this);

		// Applies the zip mask; the change caused by our own setText is
		// skipped and triggers the lookup once all digits are entered.
		zipCodeField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only digits count; any separators in the current text are discarded and rebuilt
				// from the mask below.
				String digits = s.toString().replaceAll("[^\\d]", "");
				StringBuilder phoneBuilder = new StringBuilder();
				int maskIndex = 0;
				// Nested call from the setText below: the text is already formatted, so only the
				// digits are recorded and, when all eight are there, the lookup starts. The lookup
				// fires on every such rewrite that holds eight digits.
				if (updatingZip) {
					if (digits.length() > 7) {
						lookupZipCode(digits);
					}
					lastZipDigits = digits;
					updatingZip = false;
					return;
				}
				// Walks the mask: with digits 123 after 12, the loop appends 1, 2, then '.'
				// because the digit count grew, then 3, and stops at the next '#' when charAt
				// throws for a missing digit. Because the loop ends with the mask, digits past the
				// eighth are dropped.
				for (char m : zipMask.toCharArray()) {
					// When the digits did not grow, as after a deletion, a separator slot takes
					// the next digit instead, so deleting the trailing '.' of 12. leaves 12 rather
					// than putting the dot back.
					if (m != '#' && digits.length() > lastZipDigits.length()) {
						phoneBuilder.append(m);
						continue;
					}
					try {
						phoneBuilder.append(digits.charAt(maskIndex));
						maskIndex++;
					} catch (Exception e) {
						break;
					}
				}

				// The flag has to be set before setText, which re-enters onTextChanged
				// synchronously.
				updatingZip = true;
				zipCodeField.setText(phoneBuilder.toString());
				// The cursor is moved to the end, since replacing the text would otherwise move
				// it.
				zipCodeField.setSelection(phoneBuilder.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateAddress:
			if (isValid()) {
				submitAddress();
			}

			break;
		case R.id.btnActionMenu:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks required fields in screen order and stops at the first empty one, focusing it and
	 * showing its message; complement is the only field left optional. Returns true only when no
	 * message was set.
	 */
	@Override
	protected boolean isValid() {
		String message = null;
		boolean isDataCorrect = false;
		// This counts the digits, so the code needs all eight whether or not the mask shows.
		if (zipCodeField.getText().toString().replaceAll("[^\\d]", "").length() < 8) {
			message = getResources().getString(R.string.text_zipcode_required);
			zipCodeField.requestFocus();
		} else if (addressField.length() < 1) {
			message = getResources().getString(R.string.text_address_required);
			addressField.requestFocus();
		} else if (neighborhoodField.length() < 1) {
			message = getResources().getString(
					R.string.text_neighborhood_required);
			neighborhoodField.requestFocus();
		} else if (addressNumberField.length() < 1) {
			message = getResources().getString(
					R.string.text_address_number_required);
			addressNumberField.requestFocus();
		} else if (stateField.length() < 1) {
			message = getResources().getString(R.string.text_state_required);
			stateField.requestFocus();
		} else if (cityField.length() < 1) {
			message = getResources().getString(R.string.text_city_required);
			cityField.requestFocus();
		} else if (countryField.length() < 1) {
			message = getResources().getString(R.string.text_country_required);
			countryField.requestFocus();
		} else {
			isDataCorrect = true;
		}
		if (message != null) {
			AppUtils.showToast(message, AddAddressActivity.this);
		} else {
			isDataCorrect = true;
		}
		return isDataCorrect;
	}

	/**
	 * Asks the zip service for the address of these digits; the full URL travels in the url entry,
	 * and the reply comes back to onResponse under code 82. Without a connection it only shows a
	 * toast.
	 */
	private void lookupZipCode(String zipCode) {
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(getResources().getString(R.string.dialog_no_internet), AddAddressActivity.this);
			return;
		}
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", new UrlConfig(getApplicationContext()).cepUrl + zipCode);
		ApiRequest request = new ApiRequest(Method.GET, postParams,
				82, this, AddAddressActivity.this);
		// A new Volley queue is created for each lookup.
		com.android.volley.toolbox.Volley.newRequestQueue(this).add(request);
	}

	/**
	 * Sends every field to the update endpoint together with the user's id and session token; the
	 * reply arrives in onResponse as code 83.
	 */
	private void submitAddress() {
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(getResources().getString(R.string.dialog_no_internet), AddAddressActivity.this);
			return;
		}
		// The progress dialog is shown before the session check and is closed in onResponse or
		// onErrorResponse.
		AppUtils.showProgress(AddAddressActivity.this,
				getResources().getString(R.string.adding_address), false,
				null);
		UserSession session = new UserSession(this);
		if (session.getUserId() != null && session.getSessionToken() != null) {
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("url", new UrlConfig(getApplicationContext())
					.updateAddress);
			postParams.put("id", session.getUserId());
			postParams.put("token", session.getSessionToken());
			// The zip code is sent as displayed, including the mask's dot and dash.
			postParams.put("zipcode", zipCodeField.getText()
					.toString());
			postParams.put("address", addressField.getText()
					.toString());
			postParams.put("neighborhood", neighborhoodField
					.getText().toString());
			postParams.put("address_number", addressNumberField
					.getText().toString());
			postParams.put("address_complement", complementField
					.getText().toString());
			postParams.put("state", stateField.getText()
					.toString());
			postParams.put("city", cityField.getText()
					.toString());
			postParams.put("country", countryField
					.getText().toString());

			ApiRequest request = new ApiRequest(Method.POST, postParams,
					83, this, AddAddressActivity.this);

			com.android.volley.toolbox.Volley.newRequestQueue(this).add(request);
		}

	}

	@Override
	public void onResponse(String response, int code) {
		// Dismissed for every reply, whichever request it answers.
		AppUtils.dismissProgress();
		switch (code) {
		case 82:
			try {
				ApiClient clint = new ApiClient(this);
				// Parsing runs before the empty check, so a parse exception goes to the catch
				// below and leaves the fields as they were.
				AddressInfo add = clint.parseAddress(response);
				if (!response.equals("")) {
					addressField.setText(add.getAddress());
					neighborhoodField.setText(add.getNeighborhood());
					cityField.setText(add.getCity());
					stateField.setText(add.getState());
					// Country is not taken from the reply; it is always set to Brasil.
					countryField.setText("Brasil");
					// Focus moves to the house number, which the lookup does not fill.
					addressNumberField.requestFocus();
					AppUtils.showToast(getString(R.string.text_zip_ok), this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 83:
			AppUtils.dismissProgress();
			if (new ApiClient(this).isSuccess(response)) {
				Toast.makeText(AddAddressActivity.this,
						getString(R.string.toast_add_address_success),
						Toast.LENGTH_SHORT).show();

				// On success the local address cache is refreshed and the returned addresses
				// stored before the screen closes.
				AddressCacheUpdater cacheUpdater = new AddressCacheUpdater(
						AddAddressActivity.this);
				cacheUpdater.update();
				ApiClient client = new ApiClient(this);
				client.saveAddresses(response);
				onBackPressed();
			} else {
				// A 401 shows the server's own message, any other nonzero code a generic HTTP
				// error text, and code 0 shows nothing.
				if (new ApiClient(this).getErrorCode(response) == 401) {
					String errorMessage = new ApiClient(this).getErrorMessage(response);
					AppUtils.showToast(errorMessage, this);
				} else if (new ApiClient(this).getErrorCode(response) != 0) {
					AppUtils.showHttpError(
							new ApiClient(this).getErrorCode(response), this);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network or server failures for either request end here, and the progress dialog from
		// submitAddress is closed too.
		AppUtils.showVolleyError(error, this);
		AppUtils.dismissProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
