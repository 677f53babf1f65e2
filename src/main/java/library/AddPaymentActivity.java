/*
 * Takes card details, turns them into a Stripe token and registers that token with the server for
 * the signed-in user. Watchers on the card number group the digits four by four and set a brand
 * icon from detectCardType, and the number, month and year watchers pass focus on as each field
 * fills; a card.io scan result, handled in onActivityResult, fills the same fields. The add button
 * runs isValid, then submitCard, whose Stripe callback hands the token and the last four
 * characters to submitToken. The server reply under code 6 sets the activity result and finishes.
 */
package library;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.regex.Pattern;

import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

public class AddPaymentActivity extends BaseActivity implements ComponentCallbacks2 {
	private EditText cardNumberField;
	private EditText expiryMonthField;
	private EditText expiryYearField;
	private EditText cvcField;
	private EditText passwordField;
	/**
	 * Brand name from the latest onTextChanged, one of the strings detectCardType returns.
	 */
	private String cardType;
	private RequestQueue requestQueue;
	private UserSession session;
	/**
	 * Request code for the card scan; onActivityResult compares against the literal 111, so both
	 * must change together.
	 */
	private final int scanRequestCode = 111;
	/**
	 * Kept as a field so onTrimMemory can release it once the UI is hidden.
	 */
	private HashMap<String, String> requestParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_payment);
		setActionBarTitle(getString(R.string.text_add_payment));
		requestQueue = Volley.newRequestQueue(this);
		session = new UserSession(this);

		Button btnAdd = (Button) findViewById(R.id.btnAddCode);
		cardNumberField = (EditText) findViewById(R.id.edtRegisterCreditCardNumber);
		cardNumberField.addTextChangedListener(new TextWatcher() {

			private String digitsOnly(CharSequence s) {
				return s.toString().replaceAll("[^0-9]", "");
			}

			// Appends a dash after every fourth character that has more after it: "12345678"
			// gives "1234-5678".
			private String groupByFour(CharSequence s) {
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for (int i = 0, len = s.length(); i < len; i++) {
					sb.append(s.charAt(i));
					count++;
					if (count == 4 && i < len - 1) {
						sb.append("-");
						count = 0;
					}
				}
				return sb.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text already in the form 1234-56 matches the pattern and is left alone; anything
				// else, such as a pasted 12345678 or a fifth digit typed without a dash, is
				// rebuilt from its digits.
				if (s.length() > 0 && !cardNumberPattern.matcher(s).matches()) {
					String pasted = digitsOnly(s.toString());
					String result = groupByFour(pasted);
					// The watcher is detached while setText runs so it does not re-enter itself,
					// then reattached.
					cardNumberField.removeTextChangedListener(this);
					cardNumberField.setText(result);
					cardNumberField.setSelection(result.length());
					cardNumberField.addTextChangedListener(this);
					// The detached watcher did not see the rewritten number, so a full one moves focus here.
					if (result.length() == 19)
						expiryMonthField.requestFocus();
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank text clears the icon here; detectCardType then returns Unknown, whose
				// default branch clears it as well.
				if (AppUtils.isBlank(s.toString()))
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);
				// The type is detected from the text as typed, dashes included, so only its
				// leading digits matter.
				cardType = detectCardType(s.toString());

				switch (cardType) {
				case "Visa":
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ub__creditcard_visa),
									null, null, null);
					break;
				case "MasterCard":
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ub__creditcard_mastercard),
									null, null, null);
					break;
				case "American Express":
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ub__creditcard_amex),
									null, null, null);
					break;
				// Discover and Diners Club share one icon; JCB and Unknown fall to the default
				// branch and show none.
				case "Discover":
				case "Diners Club":
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ub__creditcard_discover),
									null, null, null);
					break;
				default:
					cardNumberField
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);
					break;
				}
				// Nineteen characters is sixteen digits plus three dashes.
				if (cardNumberField.getText().toString().length() == 19)
					expiryMonthField.requestFocus();
			}
		});
		cvcField = (EditText) findViewById(R.id.edtRegistercvc);
		expiryYearField = (EditText) findViewById(R.id.edtRegisterexpYear);
		expiryMonthField = (EditText) findViewById(R.id.edtRegisterexpMonth);
		passwordField = (EditText) findViewById(R.id.tvPassword);
		passwordField.setVisibility(View.INVISIBLE);

		expiryYearField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A four-character year hands focus to the CVC field.
				if (expiryYearField.getText().toString().length() == 4)
					cvcField.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		expiryMonthField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A two-character month hands focus to the year field.
				if (expiryMonthField.getText().toString().length() == 2)
					expiryYearField.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnAdd.setOnClickListener(this);
	}

	/**
	 * Only checks that the four fields are non-empty; the card itself is checked through Stripe's
	 * Card in submitCard.
	 */
	@Override
	protected boolean isValid() {
		if (cardNumberField.getText().length() == 0
				|| cvcField.getText().length() == 0
				|| expiryMonthField.getText().length() == 0
				|| expiryYearField.getText().length() == 0) {
			AppUtils.showToast("Enter Proper data", this);
			return false;
		}
		return true;
	}

	/**
	 * Prefix lists that detectCardType checks in a fixed order; the first list with a match
	 * decides the type.
	 */
	public static final String[] amexPrefixes = { "34",
			"37" };

	public static final String[] discoverPrefixes = { "60", "62", "64", "65" };
	public static final String[] jcbPrefixes = { "35" };
	public static final String[] dinersPrefixes = { "300", "301", "302", "303",
			"304", "305", "309", "36", "38", "37", "39" };
	public static final String[] visaPrefixes = { "4" };
	public static final String[] mastercardPrefixes = { "50", "51", "52", "53",
			"54", "55" };

	/**
	 * Checks brands in the order American Express, Discover, JCB, Diners Club, Visa, MasterCard,
	 * so a prefix found in two lists goes to the earlier one: 37 is in both the Amex and Diners
	 * lists and returns American Express. A number starting 36 returns Diners Club, 4 returns
	 * Visa, 52 returns MasterCard, and a blank or unmatched one returns Unknown.
	 */
	public String detectCardType(String cardNumber) {
		if (AppUtils.isBlank(cardNumber)) {
			return "Unknown";
		}
		if (AppUtils.startsWithAny(cardNumber, amexPrefixes)) {
			return "American Express";
		}
		if (AppUtils.startsWithAny(cardNumber, discoverPrefixes)) {
			return "Discover";
		}
		if (AppUtils.startsWithAny(cardNumber, jcbPrefixes)) {
			return "JCB";
		}
		if (AppUtils.startsWithAny(cardNumber, dinersPrefixes)) {
			return "Diners Club";
		}
		if (AppUtils.startsWithAny(cardNumber, visaPrefixes)) {
			return "Visa";
		}
		if (AppUtils.startsWithAny(cardNumber, mastercardPrefixes)) {
			return "MasterCard";
		}
		return "Unknown";
	}

	public void submitCard() {

		// Month and year are parsed as integers; isValid has already ruled out empty fields.
		Card card = new Card(cardNumberField.getText()
				.toString(), Integer.parseInt(expiryMonthField.getText().toString()),
				Integer.parseInt(expiryYearField.getText().toString()), cvcField.getText().toString());
		// A card that fails is checked again part by part so the toast names the first bad part:
		// number, then expiry date, then CVC.
		if (card.validateCard()) {
			AppUtils.showProgress(this, getString(R.string.adding_payment), false, null);
			// The token is requested with the key from resources; the progress shown just before
			// stays up until the server reply or an error closes it.
			new Stripe(this)
					.createToken(card, getString(R.string.stripe_key), new TokenCallback() {
						public void onSuccess(Token token) {
							// For a sixteen-digit entry shown as 1234-5678-9012-3456 the last four
							// characters are 3456.
							String lastFour = cardNumberField.getText().toString();
							lastFour = lastFour.substring(lastFour.length() - 4);
							submitToken(token.getId(), lastFour);
						}

						public void onError(Exception error) {
							AppUtils.showToast("Error", AddPaymentActivity.this);
							AppUtils.dismissProgress();
						}
					});
		} else if (!card.validateNumber()) {

			AppUtils.showToast("The card number that you entered is invalid",
					this);

		} else if (!card.validateExpiryDate()) {

			AppUtils.showToast("The expiration date that you entered is invalid", this);

		} else if (!card.validateCVC()) {
			AppUtils.showToast("The CVC code that you entered is invalid", this);
		} else {
			AppUtils.showToast("The card details that you entered are invalid",
					this);
		}
	}

	/**
	 * Registers the token and last four with the server using the session's id and token; the
	 * reply comes back to onResponse as code 6.
	 */
	private void submitToken(String token, String last) {
		requestParams = new HashMap<String, String>();
		requestParams.put("url", new UrlConfig(
				AddPaymentActivity.this).addCardToken);
		requestParams.put("id", new UserSession(
				AddPaymentActivity.this).getUserId());
		requestParams.put("token", new UserSession(
				AddPaymentActivity.this).getSessionToken());
		requestParams.put("payment_token", token);
		requestParams.put("last_four", last);
		ApiRequest request = new ApiRequest(Method.POST,
				requestParams, 6, this,
				AddPaymentActivity.this);
		requestQueue.add(request);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than a successful scan carrying the card.io result extra ends in a toast.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				String resultStr;
				if (data != null
						&& data.hasExtra("io.card.payment.scanResult")) {
					CreditCard scanResult = data
							.getParcelableExtra("io.card.payment.scanResult");
					// The scanned number is placed in the field, which the watcher groups.
					cardNumberField.setText(scanResult.cardNumber);
					// The expiry fields are filled only when the scan reports a valid date; the
					// month and year watchers then pass focus on.
					if (scanResult.isExpiryValid()) {
						try {
							expiryMonthField.setText(String.format("%d",
									scanResult.expiryMonth));
						} catch (Exception e) {
						}
						try {
							expiryYearField.setText(String.format("%d",
									scanResult.expiryYear));
						} catch (Exception e) {
						}
					}
					if (scanResult.cvv != null) {
						cvcField.setText(scanResult.cvv);
					}
					return;
				} else {
					resultStr = "Scan was canceled.";
				}
				AppUtils.showToast(resultStr, this);
				return;
			}
			AppUtils.showToast("Scan was uncessfull.", this);
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Progress is closed before the base class handles the reply.
		AppUtils.dismissProgress();
		super.onResponse(response, requestCode);
		switch (requestCode) {
		case 6:
			if (new ApiClient(this).isSuccess(response)) {
				AppUtils.showToast(getString(R.string.text_add_card_scucess),
						this);
				// Either outcome finishes the activity, and the result code tells the caller
				// whether a card was added.
				setResult(RESULT_OK);
			} else {
				AppUtils.showToast(
						getString(R.string.text_not_add_card_unscucess), this);
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case 30:
			AppUtils.dismissProgress();
			if (new ApiClient(this).isSuccess(response)) {
				// On success a state of 0 or 2 is kept as it is and any other value becomes 1.
				if (session.getChangePaymentState() == 0)
					session.setChangePaymentState(0);
				else if (session.getChangePaymentState() == 2)
					session.setChangePaymentState(2);
				else
					session.setChangePaymentState(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.showVolleyError(error, this);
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddCode:
			if (isValid()) {
				submitCard();
			}
			break;
		case R.id.btnActionNotification:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * When the UI is hidden only the request map is released; any other level asks the runtime to
	 * collect garbage.
	 */
	@Override
	public void onTrimMemory(int level) {
		switch (level) {
		case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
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

	/**
	 * Accepts up to four bare digits, one or more full groups each followed by a dash, or
	 * four-digit groups with a dash and up to four more digits, such as 1234-5678-9.
	 */
	static final Pattern cardNumberPattern = Pattern
			.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

}
