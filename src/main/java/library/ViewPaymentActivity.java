/*
 * Shows the user's saved cards, lets them choose a payment mode and add a new card. onCreate sends
 * two GET requests, one for payment settings and one for the card list, and onResponse routes each
 * answer by call type: 69 builds one radio button per enabled mode, 20 refills the card list, and
 * 6 handles an added card. The add-card dialog groups the number as it is typed, detects the brand
 * and moves focus, then submitPayment posts either a password-only carto card or a
 * Stripe-validated full card. gateway and amexFormat carry state between these steps, and the done
 * button saves the chosen mode to UserSession.
 */
package library;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import library.adapters.CardListAdapter;
import library.component.MyFontButton;
import library.component.NestedListView;
import library.models.Card;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewPaymentActivity
 * <p/>
 * This activity displays all the payment cards added by the user.
 * It contains a radio group with one option for each enabled payment mode.
 */
public class ViewPaymentActivity extends BaseActivity implements ComponentCallbacks2 {

    private NestedListView paymentList;
    /**
     * Starts as the stored payment mode in onCreate, then each successful card-list response sets
     * it to 1 or 0 depending on whether any card came back.
     */
    int hasPayments;
    /**
     * Filled in place by parseCards on each card-list response. The adapter wraps this same list,
     * so it is cleared and refilled rather than replaced, and notifyDataSetChanged follows.
     */
    private ArrayList<Card> paymentItems;
    private CardListAdapter paymentAdapter;
    private LinearLayout optionsLayout;
    LinearLayout cardOptionsArea;
    /**
     * selectedPaymentId starts at 1 in onCreate and becomes the checked radio id when
     * buildPaymentOptions runs. selectedOptionId follows the radio group listener.
     */
    private int selectedPaymentId, selectedOptionId;
    private ImageView emptyImage, cardLogoOne, cardLogoTwo, cardLogoThree;
    private TextView headerText;
    private RadioGroup paymentRadioGroup;
    private RequestQueue requestQueue;
    /**
     * Rebuilt by every request method before it enqueues, so it only holds the parameters of the
     * latest request. onTrimMemory clears and drops it.
     */
    private HashMap<String, String> requestParams;
    Dialog addPaymentDialog;
    EditText cardNumberInput, cvcInput, expiryYearInput, expiryMonthInput, cardHolderInput, passwordInput;
    Button addPaymentButton;
    LinearLayout cvvDateLayout;
    /**
     * Holds the text "carto" when the checked mode has id 2 and the text "null" otherwise. It is
     * compared as a string, never against a Java null. The dialog and submitPayment read it to
     * choose the password-only path.
     */
    public String gateway = "null";

    /**
     * Maps option keys to flags from the payment-settings response. Only entries whose value is 1
     * become radio buttons, added in this map's iteration order.
     */
    private Map<String,Integer> paymentOptions;

    /**
     * getCardType tries these lists in the order Amex, Discover, JCB, Diners, Visa, MasterCard,
     * and the first match decides. A number starting with 37 is therefore reported as American
     * Express, even though "37" also appears in the Diners list.
     */
    public static final String[] amexPrefixes = new String[]{"34","37"};
    public static final String[] discoverPrefixes = new String[]{"60","62","64","65"};
    public static final String[] jcbPrefixes = new String[]{"35"};
    public static final String[] dinersPrefixes = new String[]{"300","301","302","303","304","305","309","36","38","37","39"};
    public static final String[] visaPrefixes = new String[]{"4"};
    public static final String[] mastercardPrefixes = new String[]{"50","51","52","53","54","55"};

    // Cartão
    private String cardType;
    /**
     * A whole-text match means the number is already grouped: up to four bare digits, or blocks of
     * four digits each followed by a dash, optionally ending in up to four digits. For example,
     * "1234" and "1234-5678-9" match. "12345" does not match, so the watcher regroups it to
     * "1234-5".
     */
    static final Pattern cardNumberPattern = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
    /**
     * 1 while the typed number is American Express and 0 otherwise. The card-number watcher sets
     * it, its formatter reads it, and the CVC watcher reads it to expect four digits instead of
     * three.
     */
    private int amexFormat;

    /**
     * Request code whose result onActivityResult treats as a card.io scan. Any other request code
     * returning RESULT_OK only reloads the card list.
     */
    private final int SCAN_REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_payment);

        setActionBarTitle(getString(R.string.text_cards));
        if (actionMenuButton != null) {
            actionMenuButton.setVisibility(View.GONE);
        }
        setActionBarIcon(R.drawable.back);


        requestQueue = Volley.newRequestQueue(this);

        paymentList = (NestedListView) findViewById(R.id.listViewPayment);
        emptyImage = ((ImageView) findViewById(R.id.ivEmptyPayment));
        headerText = ((TextView) findViewById(R.id.tvHeaderText));
        LinearLayout addNewPayment = (LinearLayout) findViewById(R.id.tvAddNewPayment);
        MyFontButton buttonDone = (MyFontButton) findViewById(R.id.btnChangePayment);
        cardOptionsArea = (LinearLayout) findViewById(R.id.areaCardOptions);

        addNewPayment.setOnClickListener(this);

        hasPayments = new UserSession(this).getPaymentMode();

        paymentItems = new ArrayList<>();
        // The adapter receives the stored default card id along with the still-empty list. The
        // list fills when the card-list response arrives.
        paymentAdapter = new CardListAdapter(this, paymentItems, new UserSession(this).getDefaultCardId());
        paymentList.setAdapter(paymentAdapter);

        paymentRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        buttonDone.setOnClickListener(this);

        // Replaced by the checked radio id once buildPaymentOptions runs.
        selectedPaymentId = 1;
        // Both GETs share requestQueue and this activity as listener. onResponse tells their
        // answers apart by call type, so they may complete in either order.
        loadPaymentOptions();
        loadCards();
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, only view references and request parameters are dropped. The
        // card-list branch of onResponse looks each view up again with findViewById when its field
        // is null, so a later response still updates the screen.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (emptyImage != null) {
                emptyImage = null;
            }
            if (headerText != null) {
                headerText = null;
            }
            if (cardLogoOne != null) {
                cardLogoOne = null;
            }
            if (cardLogoTwo != null) {
                cardLogoTwo = null;
            }
            if (cardLogoThree != null) {
                cardLogoThree = null;
            }
            if (requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }
        } else {
            // Every other trim level only asks the runtime to collect garbage.
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Sends the full card payload, including expiry and CVV, to the add-card URL. cardType is
     * whatever the card-number watcher computed last. The queue is recreated if it is missing.
     */
    private void addCard(String cardHolder, String number, int expiryMonth, int expiryYear, String cvv, String password) {

        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(ViewPaymentActivity.this).addCardToken);
        requestParams.put("id", new UserSession(this).getUserId());
        requestParams.put("token", new UserSession(this).getSessionToken());
        requestParams.put("card_type", cardType);
        requestParams.put("card_holder", cardHolder);
        requestParams.put("card_number", number);
        requestParams.put("card_expiration_month", String.valueOf(expiryMonth));
        requestParams.put("card_expiration_year", String.valueOf(expiryYear));
        requestParams.put("card_cvv", cvv);
        requestParams.put("card_password", password);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // POST, answered with call type 6
        requestQueue.add(new ApiRequest(Method.POST, requestParams, 6, this, this));
    }

    /**
     * Posts to the same add-card URL as addCard, but sends only type, holder, number and password,
     * plus card_gateway set to "carto". No expiry or CVV is sent, which matches the dialog hiding
     * those fields for this gateway. The answer goes through the same call type 6 branch.
     */
    private void addCartoCard(String cardHolder, String number, String password) {

        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(ViewPaymentActivity.this).addCardToken);
        requestParams.put("id", new UserSession(this).getUserId());
        requestParams.put("token", new UserSession(this).getSessionToken());
        requestParams.put("card_type", cardType);
        requestParams.put("card_holder", cardHolder);
        requestParams.put("card_number", number);
        requestParams.put("card_password", password);
        requestParams.put("card_gateway", "carto");

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // POST, answered with call type 6
        requestQueue.add(new ApiRequest(Method.POST, requestParams, 6, this, this));
    }

    /**
     * The session id and token are appended to the cards URL as a query string. Besides onCreate,
     * this reload runs after a successful add, on call type 44, and after any non-scan RESULT_OK
     * activity result.
     */
    private void loadCards() {
        AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);

        requestParams = new HashMap<>();

        requestParams.put("url", new UrlConfig(this).cards + "id=" + new UserSession(this).getUserId() + "&token=" + new UserSession(this).getSessionToken());

        // GET, answered with call type 20
        requestQueue.add(new ApiRequest(Method.GET, requestParams, 20, this, this));
    }

    /**
     * Fetches which payment modes are enabled. Its call type 69 answer drives buildPaymentOptions.
     */
    private void loadPaymentOptions() {

        AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);

        requestParams = new HashMap<>();

        requestParams.put("url", new UrlConfig(this).paymentSettings);

        // GET, answered with call type 69
        requestQueue.add(new ApiRequest(Method.GET, requestParams, 69, this, this));
    }

    /**
     * Runs on each successful payment-settings response. It adds a radio button and a divider for
     * each enabled mode and checks the one matching the stored payment mode. If none matches, it
     * falls back to the first button, then syncs selectedPaymentId, gateway and the card area with
     * the final choice.
     */
    private void buildPaymentOptions() {

        if (paymentRadioGroup != null) {
            paymentRadioGroup.setVisibility(View.VISIBLE);
        }

        // Installed before the buttons are added. On each change it records the id and sets
        // gateway to "carto" only for id 2. It shows the card area for ids 0 and 2; any other id,
        // or a lookup that finds no button, makes it INVISIBLE, which keeps its space, unlike the
        // GONE used by updateCardOptionsVisibility.
        paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                if (cardOptionsArea == null) {
                    cardOptionsArea = (LinearLayout) findViewById(R.id.areaCardOptions);
                }

                if (radioButton != null && radioButton.getId() != -1) {
                    selectedOptionId = radioButton.getId();
                    gateway = checkedId == 2 ? "carto" : "null";
                    if (checkedId == 0) {
                        if (cardOptionsArea == null) {
                            return;
                        }
                        cardOptionsArea.setVisibility(View.VISIBLE);
                    }
                    else if (checkedId == 2) {
                        if (cardOptionsArea == null) {
                            return;
                        }
                        cardOptionsArea.setVisibility(View.VISIBLE);
                    } else {
                        if (cardOptionsArea == null) {
                            return;
                        }
                        cardOptionsArea.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (cardOptionsArea == null) {
                        return;
                    }
                    cardOptionsArea.setVisibility(View.INVISIBLE);
                }
            }
        });

        for (Map.Entry<String, Integer> entry : paymentOptions.entrySet()){
            int paymentOption = entry.getValue();
            // 1 marks an enabled payment mode
            if(entry.getValue() == 1){
                RadioButton radioButton = new RadioButton(this, null, R.attr.radioButtonStyle);
                // getPaymentLabel also writes gateway as a side effect. The value left by this
                // loop is overwritten after the loop from the checked button.
                radioButton.setText(getPaymentLabel(entry.getKey()));
                // The ids set here are the payment-mode codes saved in UserSession: 0 card, 1
                // money, 2 carto, 3 machine.
                switch (entry.getKey()) {
                    case "payment_card":
                        radioButton.setId(0);
                        break;
                    case "payment_machine":
                        radioButton.setId(3);
                        break;
                    case "payment_money":
                        radioButton.setId(1);
                        break;
                    case "payment_carto":
                        radioButton.setId(2);
                        break;
                }

                // Settings
                radioButton.setPadding(25, 25, 25, 25);
                radioButton.setTranslationX(60);
                // Checks the button whose id equals the stored mode. For example, a stored mode of
                // 1 checks the money option when that option is enabled.
                if (new UserSession(this).getPaymentMode() == radioButton.getId()) {
                    radioButton.setChecked(true);
                }

                paymentRadioGroup.addView(radioButton);

                // Each divider is added right after its radio button. The fallback below casts the
                // group's first child to RadioButton.
                ImageView divider = new ImageView(this);
                divider.setImageDrawable(getResources().getDrawable(R.drawable.divider_register));
                paymentRadioGroup.addView(divider);
            }
        }



        int checkedButtonId = paymentRadioGroup.getCheckedRadioButtonId();

        // -1 means no button is checked, for example when the stored mode is not among the enabled
        // options. The first button is then checked and saved as both the current and the default
        // payment mode.
        if (checkedButtonId == -1 && paymentRadioGroup.getChildCount() > 0) {
            RadioButton radioButton = (RadioButton) paymentRadioGroup.getChildAt(0);
            radioButton.setChecked(true);
            new UserSession(this).setPaymentMode(radioButton.getId());
            new UserSession(this).setDefaultPaymentMode(radioButton.getId());
            checkedButtonId = radioButton.getId();
        }

        selectedPaymentId = checkedButtonId;
        // Recomputed from the final checked id, so it no longer reflects whichever label
        // getPaymentLabel handled last.
        gateway = checkedButtonId == 2 ? "carto" : "null";

        // Applied directly so the card area matches the initial choice without waiting for a user
        // click.
        updateCardOptionsVisibility(checkedButtonId);
    }

    /**
     * Shows the card area for card (0) and carto (2) and hides it with GONE for other ids. An id
     * of -1 leaves the area as it is.
     */
    void updateCardOptionsVisibility(int paymentOptionID) {
        if (paymentOptionID != -1) {
            if (paymentOptionID == 0) {
                if (cardOptionsArea == null) {
                    return;
                }
                cardOptionsArea.setVisibility(View.VISIBLE);
            }else if (paymentOptionID == 2) {
                if (cardOptionsArea == null) {
                    return;
                }
                cardOptionsArea.setVisibility(View.VISIBLE);
            } else {
                if (cardOptionsArea == null) {
                    return;
                }
                cardOptionsArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponse(String response, int callType) {
        // Dismissed first for every call type, including call types with no branch below.
        AppUtils.dismissProgress();

        switch (callType) {
            case 69: // payment modes
                if (new ApiClient(this).isSuccess(response)) {
                    // Each success rebuilds the options from the fresh map.
                    paymentOptions = new ApiClient(this).parsePaymentOptions(response);
                    buildPaymentOptions();
                }
                break;

            case 20: // card list
                if (new ApiClient(this).isSuccess(response)) {
                    // Cleared and refilled in place because the adapter wraps this same list.
                    paymentItems.clear();
                    new ApiClient(this).parseCards(response, paymentItems);

                    // A non-empty list shows the list and header and hides the empty image; an
                    // empty list does the reverse. Each view is looked up again if onTrimMemory
                    // cleared its field.
                    if (paymentItems.size() > 0) {
                        if (paymentList == null) {
                            paymentList = (NestedListView) findViewById(R.id.listViewPayment);
                        }
                        paymentList.setVisibility(View.VISIBLE);

                        if (emptyImage == null) {
                            emptyImage = (ImageView) findViewById(R.id.ivEmptyPayment);
                        }
                        emptyImage.setVisibility(View.GONE);

                        hasPayments = 1;

                        if (headerText == null) {
                            headerText = (TextView) findViewById(R.id.tvHeaderText);
                        }
                        headerText.setVisibility(View.VISIBLE);

                    } else {

                        if (paymentList == null) {
                            paymentList = (NestedListView) findViewById(R.id.listViewPayment);
                        }
                        paymentList.setVisibility(View.GONE);

                        if (emptyImage == null) {
                            emptyImage = (ImageView) findViewById(R.id.ivEmptyPayment);
                        }
                        emptyImage.setVisibility(View.VISIBLE);
                        if (headerText == null) {
                            headerText = (TextView) findViewById(R.id.tvHeaderText);
                        }
                        headerText.setVisibility(View.GONE);

                        hasPayments = 0;
                    }

                    paymentAdapter.notifyDataSetChanged();
                }
                break;

            case 44:
                // Call type 44 only triggers a reload of the card list.
                loadCards();
                break;
            case 6: // card added
                if (new ApiClient(this).isSuccess(response)) {
                    try {
                        // The new card's token comes from data[0].card_token, and the literal text
                        // "null" counts as a failed add. A missing array or key throws
                        // JSONException, which is only logged, so no toast appears.
                        String tok = new JSONObject(response)
                                .getJSONArray("data")
                                .getJSONObject(0)
                                .getString("card_token");
                        if (!tok.equalsIgnoreCase("null")) {
                            AppUtils.showToast(getString(R.string.text_add_card_scucess), ViewPaymentActivity.this);
                            // RESULT_OK tells the caller a card was added. The dialog then closes
                            // and the list reloads to show the new card.
                            setResult(RESULT_OK);
                            if (addPaymentDialog != null && addPaymentDialog.isShowing()) {
                                addPaymentDialog.dismiss();
                            }
                            loadCards();
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.text_not_add_card_unscucess), ViewPaymentActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An error code of 0 gets the generic not-added message, and any other code
                    // goes through the HTTP error helper. Either way the result becomes
                    // RESULT_CANCELED.
                    if (new ApiClient(this).getErrorCode(response) == 0) {
                        AppUtils.showToast(getResources().getString(R.string.text_not_add_card_unscucess), ViewPaymentActivity.this);
                    } else {
                        AppUtils.showHttpError(new ApiClient(this).getErrorCode(response), this);
                    }
                    setResult(RESULT_CANCELED);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network failures for every request end here. Closing the progress dialog keeps the
        // screen from staying blocked.
        AppUtils.showVolleyError(volleyError, this);
        AppUtils.dismissProgress();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnChangePayment:
            case R.id.btnActionMenu:

                // Leaving is refused only when the card mode (0) is selected and the list is
                // empty. For example, money mode with no cards still saves and finishes.
                if (paymentItems.size() == 0 && (getSelectedPaymentId() == 0)) {
                    AppUtils.showToast(getResources().getString(R.string.text_no_card_addedd_yet), this);
                } else {
                    // The chosen mode is saved to UserSession before beforeFinish and finish run.
                    new UserSession(this).setPaymentMode(getSelectedPaymentId());
                    beforeFinish();
                    finish();
                }
                break;
            case R.id.tvAddNewPayment:
                showAddPaymentDialog();
                break;
            case R.id.btnAddCode:
                // btnAddCode submits only after the same empty-field check used by the dialog's
                // non-carto path.
                if (isValid()) {
                    submitPayment();
                }
                break;
        }
    }

    @Override
    protected boolean isValid() {
        // Checks only that number, CVC, month and year are non-empty. Holder and password are not
        // checked, and format checks are left to the Stripe card in submitPayment. It reads the
        // dialog's fields, so showAddPaymentDialog must have run first.
        if ((cardNumberInput.getText().length() == 0) ||
                (cvcInput.getText().length() == 0) ||
                (expiryMonthInput.getText().length() == 0) ||
                (expiryYearInput.getText().length() == 0)) {
            AppUtils.showToast(getString(R.string.text_proper_data), this);
            return false;
        } else {
            return true;
        }
    }

    public String getPaymentLabel(String paymentLabel) {
        // Maps an option key to its display string. For the card and carto keys it also sets
        // gateway, and any other key is returned unchanged as its own label.
        switch (paymentLabel) {
            case "payment_card":
                gateway = "null";
                return getResources().getString(R.string.text_card);
            case "payment_machine":
                return getResources().getString(R.string.text_machine);
            case "payment_money":
                return getResources().getString(R.string.text_cash);
            case "payment_carto":
                gateway = "carto";
                return getResources().getString(R.string.text_carto);
        }

        return paymentLabel;
    }

    // Validação do Cartão /// /// /// ///
    public String getCardType(String cardNumber) {

        // Blank input yields Unknown. Otherwise the prefix lists are tried in a fixed order and
        // the first match decides the brand. Formatting dashes come after the first four digits,
        // so they do not alter a leading prefix.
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
    // Fim Validação do Cartão /// /// /// ///


    public int getSelectedPaymentId() {
        // Radio button ids are assigned by hand in buildPaymentOptions: 0 card, 1 money, 2 carto,
        // 3 machine. The checked id is therefore the payment mode stored in UserSession. With none
        // checked the stored mode stays.
        int selectedId = paymentRadioGroup.getCheckedRadioButtonId();
        View button = paymentRadioGroup.findViewById(selectedId);
        return button == null ? new UserSession(this).getPaymentMode() : button.getId();
    }

    public void showAddPaymentDialog() {

        // A new dialog is created on each call and replaces the reference in addPaymentDialog.
        // Every input field is then re-bound to it, because isValid and submitPayment read these
        // fields.
        addPaymentDialog = new Dialog(this);
        addPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (addPaymentDialog.getWindow() != null) {
            addPaymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        addPaymentDialog.setContentView(R.layout.fragment_payment);

        // Reset so a new entry starts with the plain four-digit grouping until an Amex prefix is
        // typed.
        amexFormat = 0;

        addPaymentButton = (Button) addPaymentDialog.findViewById(R.id.btnAddPayment);
        cardNumberInput = (EditText) addPaymentDialog.findViewById(R.id.edtRegisterCreditCardNumber);
        cvcInput = (EditText) addPaymentDialog.findViewById(R.id.edtRegistercvc);
        expiryYearInput = (EditText) addPaymentDialog.findViewById(R.id.edtRegisterexpYear);
        expiryMonthInput = (EditText) addPaymentDialog.findViewById(R.id.edtRegisterexpMonth);
        cardHolderInput = (EditText) addPaymentDialog.findViewById(R.id.edtCreditCardHolder);
        passwordInput = (EditText) addPaymentDialog.findViewById(R.id.tvPassword);
        cvvDateLayout = (LinearLayout) addPaymentDialog.findViewById(R.id.linearCvvDate);
        // The password field starts hidden. For the carto gateway it is shown and the CVV/date row
        // is hidden, since that path sends no expiry or CVV.
        passwordInput.setVisibility(View.INVISIBLE);

        if (gateway.equalsIgnoreCase("carto")) {
            passwordInput.setVisibility(View.VISIBLE);
            cvvDateLayout.setVisibility((View.INVISIBLE));
        }

        cardNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so amexFormat already reflects the brand of the
                // current text. Text that is not validly grouped has its digits stripped and
                // regrouped; for example, typing a fifth digit gives "12345", which becomes
                // "1234-5".
                if (s.length() > 0 && !cardNumberPattern.matcher(s).matches()) {
                    String userInput = "";

                    userInput = formatCardNumber(stripNonDigits(s.toString()));
                    // The watcher is removed while the text is replaced so the rewrite does not
                    // re-enter this method. The cursor is then moved to the end.
                    cardNumberInput.removeTextChangedListener(this);
                    cardNumberInput.setText(userInput);
                    cardNumberInput.setSelection(userInput.length());
                    cardNumberInput.addTextChangedListener(this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (AppUtils.isBlank(s.toString())) {
                    cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // Recomputed on every keystroke from the possibly dashed text. This is the value
                // that addCard and addCartoCard send as card_type.
                cardType = getCardType(s.toString());

                // Each brand sets its own icon, and only American Express sets amexFormat to 1.
                switch (cardType) {
                    case "Visa":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_visa), null, null, null);
                        amexFormat = 0;
                        break;
                    case "MasterCard":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_mastercard), null, null, null);
                        amexFormat = 0;
                        break;
                    case "American Express":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_amex), null, null, null);
                        amexFormat = 1;
                        break;
                    case "Diners Club":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_diners), null, null, null);
                        amexFormat = 0;
                        break;
                    case "Discover":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_discover), null, null, null);
                        amexFormat = 0;
                        break;
                    case "JCB":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_jcb), null, null, null);
                        amexFormat = 0;
                        break;
                    case "Unknown":
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub_creditcard_unknown), null, null, null);
                        amexFormat = 0;
                        break;
                    default:
                        cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        amexFormat = 0;
                        break;
                }

                // Focus moves to the CVC field once the number looks complete. 17 characters is an
                // Amex number in 4-6-5 form, e.g. "3782-822463-10005", or a 14-digit Diners
                // number, e.g. "3012-3456-7890-12". 19 characters is sixteen digits in four
                // groups, e.g. "1234-5678-9012-3456".
                if ((cardType.equals("American Express") && cardNumberInput.getText().toString().length() == 17) ||
                        (cardType.equals("Diners Club") && cardNumberInput.getText().toString().length() == 17) ||
                        (cardNumberInput.getText().toString().length() == 19)) {
                    cvcInput.requestFocus();
                }
            }

            // Non-Amex numbers get a dash after every fourth digit, including a trailing one:
            // "12345678" becomes "1234-5678-".
            private String formatCardNumber(CharSequence s) {
                StringBuilder sb = new StringBuilder();

                if (amexFormat == 1) {
                    // American Express numbers are grouped 4-6-5
                    for (int i = 0, c = 0, stage = 0, cn = 4; i < s.length(); i++, c++) {
                        sb.append(s.charAt(i));
                        if (c == cn-1) {
                            stage++;
                            if (stage < 3) {
                                sb.append("-");
                            }
                            c = -1;
                            if (stage == 1) {
                                cn = 6;
                            } else if (stage == 2) {
                                cn = 5;
                            } else {
                                cn = 4;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < s.length(); i++) {
                        sb.append(s.charAt(i));

                        if ((i + 1) != 0 && (i + 1) % 4 == 0) {
                            sb.append("-");
                        }
                    }
                }

                return sb.toString();
            }

            private String stripNonDigits(CharSequence s) {
                // Removes dashes and any other non-digit before regrouping.
                return s.toString().replaceAll("[^0-9]", "");
            }

        });

        cvcInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Amex expects a four-digit CVC and the others three; reaching that length moves
                // focus to the expiry month. The Amex branch also resets amexFormat to 0, and the
                // card-number watcher sets it again on its next change.
                if ((amexFormat == 1) && (cvcInput.getText().toString().length() == 4)) {
                    expiryMonthInput.requestFocus();
                    amexFormat = 0;
                } else if ((amexFormat == 0) && (cvcInput.getText().toString().length() == 3)) {
                    expiryMonthInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        expiryMonthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two month digits move focus to the year field.
                if (expiryMonthInput.getText().toString().length() == 2) {
                    expiryYearInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The carto path skips isValid, because its CVV and date fields are hidden and
                // would be empty.
                if (gateway.equalsIgnoreCase("carto")) {
                    submitPayment();
                }
                else if (isValid()){
                    submitPayment();
                }
            }
        });
        addPaymentDialog.show();
    }

    public void submitPayment() {

        // Reads gateway, set from the checked payment mode.
        if (gateway.equalsIgnoreCase("carto")) {
            // Carto cards are posted exactly as entered, dashes included, with no local card
            // check.
            addCartoCard(cardHolderInput.getText().toString(),
                    cardNumberInput.getText().toString(),
                    passwordInput.getText().toString());
        }
        else {
            // Month and year are parsed as integers here, so those fields must hold digits.
            // isValid only guarantees they are non-empty.
            com.stripe.android.model.Card card = new com.stripe.android.model.Card(
                    cardNumberInput.getText().toString(),
                    Integer.parseInt(expiryMonthInput.getText().toString()),
                    Integer.parseInt(expiryYearInput.getText().toString()),
                    cvcInput.getText().toString());
            boolean isValid = card.validateCard();
            if (isValid) {
                // The progress dialog is shown only on the valid path. onResponse or
                // onErrorResponse dismisses it.
                AppUtils.showProgress(this, getString(R.string.adding_payment), false, null);

                addCard(cardHolderInput.getText().toString(),
                        cardNumberInput.getText().toString(),
                        Integer.parseInt(expiryMonthInput.getText().toString()),
                        Integer.parseInt(expiryYearInput.getText().toString()),
                        cvcInput.getText().toString(),
                        passwordInput.getText().toString());
            }
            else {
                int errorMessage = R.string.invalid_card_details;
                // The message names the first failing part, checked in the order number, expiry
                // date, CVC. If none of these fails alone, a generic message is shown.
                if (!card.validateNumber()) {
                    errorMessage = R.string.invalid_card;
                } else if (!card.validateExpiryDate()) {
                    errorMessage = R.string.invalid_expiration_date;
                } else if (!card.validateCVC()) {
                    errorMessage = R.string.invalid_cvc_code;
                }
                AppUtils.showToast(getString(errorMessage), this);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST_CODE) {
            // A result without the card.io extra counts as a canceled scan.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                // Create a Card from the information returned by the CardIO activity
                com.stripe.android.model.Card card = new com.stripe.android.model.Card(scanResult.getFormattedCardNumber(),
                        scanResult.expiryMonth,
                        scanResult.expiryYear,
                        scanResult.cvv);
                boolean isValid = card.validateCard();
                if (isValid) {
                    AppUtils.showProgress(this, getString(R.string.adding_payment), false, null);

                    // The add is sent only when month, year and CVC are all present on the Stripe
                    // card. The password is null because a scan provides none.
                    if (card.getExpMonth() != null && card.getExpYear() != null && card.getCVC() != null) {
                        addCard(scanResult.cardholderName,
                                card.getNumber(),
                                card.getExpMonth(),
                                card.getExpYear(),
                                card.getCVC(),
                                null);
                    }
                }
                else {
                    int errorMessage = R.string.text_invalid_card_detail;
                    if (!card.validateNumber()) {
                        errorMessage = R.string.text_invalid_card;
                    } else if (!card.validateExpiryDate()) {
                        errorMessage = R.string.text_invalid_exp_date;
                    } else if (!card.validateCVC()) {
                        errorMessage = R.string.text_invalid_cvc;
                    }
                    AppUtils.showToast(getString(errorMessage), this);

                }
            }
            else {
                AppUtils.showToast(getString(R.string.text_scan_canceled), this);

            }
        }
        else if (resultCode == RESULT_OK){
            loadCards();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (CardIOActivity.canReadCardWithCamera()) {
        }
        else {
            if (optionsLayout != null) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue before the activity is destroyed keeps queued requests from being
        // dispatched afterwards.
        requestQueue.stop();
        super.onDestroy();
    }
}
