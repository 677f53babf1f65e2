/*
 * Shows the user's saved payment cards, one row per Card with a brand icon, a masked number, a
 * radio button and a delete icon, and drives the default-card and delete calls from those rows.
 * Tapping a row's image, radio button or number stores that card as the session default, rebinds
 * the rows and posts request 31; its reply refills the list from the parsed response. Tapping the
 * delete icon records the card id in selectedCardId and opens a confirmation dialog, whose OK
 * button runs deleteCard and posts request 44; a successful reply removes that card from the list.
 * This adapter is the listener for both replies and for Volley errors, and onResponse tells the
 * two requests apart by their request code. Each bind also writes the card whose isDefault flag is
 * set into the session, so the session default follows the list's own flags.
 */
package library.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import java.util.ArrayList;
import java.util.HashMap;

import library.models.Card;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.ResponseCallback;
import library.utils.AppConstants;
import library.utils.AppUtils;
import library.utils.DebugLog;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * CardListAdapter - Adapter class for Cards List
 */
public class CardListAdapter extends BaseAdapter implements View.OnClickListener,
        Response.ErrorListener, ResponseCallback {

    private Activity activity;
    private ArrayList<Card> cards;
    private LayoutInflater inflater;
    private UserSession preferences;
    /**
     * Id of the card whose delete icon was tapped last; deleteCard sends it and the delete reply
     * looks the card up by it.
     */
    private int selectedCardId;
    /**
     * Shared by getView, where it holds the row being bound, and by the delete reply, where it
     * holds the card to remove.
     */
    private Card selectedCard;
    /**
     * Set from the constructor and changed when a row is tapped; getView compares each row's id to
     * it.
     */
    private int defaultCardId;
    private Dialog deleteDialog;
    private Button okButton, cancelButton;
    /**
     * Rebuilt for each request, so the default-card and delete requests never share fields.
     */
    private HashMap<String, String> requestParams;
    /**
     * Reassigned on every getView call, so after binding it refers to the last row bound and not
     * to any particular card.
     */
    private CardViewHolder holder;
    private int selectedPosition;
    /**
     * One Volley queue is created per adapter, and both requests go through it.
     */
    private RequestQueue requestQueue;
    private String cardBrand, cardText;

    /**
     * Constructor
     * @param context - Context object
     * @param cards - List of cards
     * @param defaultCardId - Default Cad id
     */
    public CardListAdapter(Context context, ArrayList<Card> cards, int defaultCardId) {
        this.cards = cards;
        // The context must be an Activity, or this cast throws ClassCastException; dialogs,
        // broadcasts and progress views all need the Activity.
        this.activity = (Activity) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.defaultCardId = defaultCardId;
        // Supplies the user id and session token for both requests and holds the stored default
        // card.
        preferences = new UserSession(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Update the default card to server
     * @param cardId - Card id of the new default
     */
    private void changeDefaultCard(int cardId) {
        // The progress view stays up until onResponse or onErrorResponse dismisses it.
        AppUtils.showProgress(activity, activity.getString(R.string.text_changing_default_card),
                true, null);
        requestParams = new HashMap<>();
        // The endpoint travels in the same map as the form fields, under the "url" key.
        requestParams.put("url", new UrlConfig(activity).cardSelection);
        requestParams.put("id", String.valueOf(preferences.getUserId()));
        requestParams.put("token", String.valueOf(preferences.getSessionToken()));
        requestParams.put("default_card_id", String.valueOf(cardId));
        // Request code 31 sends the reply to the first case of onResponse; this adapter is both
        // the success and the error listener.
        requestQueue.add(new ApiRequest(Method.POST, requestParams,
                31, this, this));
    }

    /**
     * Show the confirmation dialog
     */
    public void showDeleteDialog(int id) {
        // A new dialog is built on every call, and the button fields below are repointed to its
        // views.
        deleteDialog = new Dialog(activity);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the shape drawn by the dialog layout show instead
        // of the default frame.
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        deleteDialog.setContentView(R.layout.dialog_delete_card);


        okButton = (Button) deleteDialog.findViewById(R.id.tvDeleteCardOk);
        cancelButton = (Button) deleteDialog.findViewById(R.id.tvDeleteCardCancel);
        // Both buttons route to this adapter's onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteDialog.show();
    }

    /**
     * Deletes the card from server
     */
    private void deleteCard() {
        AppUtils.showProgress(activity, activity.getString(R.string.text_deleting_card),
                true, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new UrlConfig(activity).deleteCardToken);
        requestParams.put("id", String.valueOf(preferences.getUserId()));
        requestParams.put("token", String.valueOf(preferences.getSessionToken()));
        // selectedCardId must already be set by the row's delete icon listener before the OK
        // button calls this.
        requestParams.put("card_id", String.valueOf(selectedCardId));
        // If the card being deleted is the stored default, the session default moves to the first
        // other card when more than one card exists, as the server does. Otherwise it is set to -1.
        if (selectedCardId == preferences.getDefaultCardId()) {
            preferences.setDefaultCardId(-1);
            preferences.setDefaultCardLastFour("");
            preferences.setDefaultCardType("");
            if (cards.size() > 1) {
                // Picks index 1 when the deleted card is first and index 0 otherwise: with ids [5,
                // 8, 9], deleting 5 makes 8 the default, and deleting 8 or 9 makes 5 the default.
                Card next = cards.get(cards.get(0).getId() == selectedCardId ? 1 : 0);
                preferences.setDefaultCardId(next.getId());
                preferences.setDefaultCardLastFour(next.getLastFour());
                preferences.setDefaultCardType(next.getCardType());
            } else {
                preferences.setDefaultCardId(-1);
            }
        }
        // Method value 1 is Volley's POST; request code 44 sends the reply to the delete case of
        // onResponse.
        requestQueue.add(new ApiRequest(
                1, requestParams, 44, this, this));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The request code passed to ApiRequest chooses the branch: 31 is the default-card change
        // and 44 is the delete.
        switch (requestCode) {
            case 31:
                // The list is cleared and then handed to parseCards as the same instance the
                // adapter reads, so getCount reflects the parsed reply.
                cards.clear();
                new ApiClient(activity).parseCards(response, cards);
                notifyDataSetChanged();
                AppUtils.dismissProgress();
                break;
            case 44:
                // A refused delete shows the server's message, and rebinding the rows writes the
                // server's default card back to the session.
                if (new ApiClient(activity).isSuccess(response)) {
                    new ApiClient(activity).parseMessage(response);
                    // Finds the list entry with the deleted id, because remove(Object) below takes
                    // the card object and not its id.
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getId() == selectedCardId)
                            selectedCard = cards.get(i);
                    }
                    // After removal, notifyDataSetChanged rebinds the rows, and the bind writes
                    // whichever remaining card has isDefault set into the session.
                    cards.remove(selectedCard);
                    notifyDataSetChanged();
                    AppUtils.dismissProgress();
                    AppUtils.showToast(activity.getString(R.string.text_success_delete_card), activity);
                } else {
                    AppUtils.dismissProgress();
                    AppUtils.showToast(new ApiClient(activity).getErrorMessage(response), activity);
                    notifyDataSetChanged();
                }

                break;

        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Either request failed: the user is told, and rebinding the rows writes the server's
        // default card back to the session.
        DebugLog.log(AppConstants.TAG, error.getMessage());
        // One handler serves both requests, so any failure dismisses the progress view shown by
        // changeDefaultCard or deleteCard.
        AppUtils.dismissProgress();
        AppUtils.showVolleyError(error, activity);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Row views are inflated once and then recycled; the holder kept in the view tag saves
        // repeating findViewById on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.view_payment_list_item, viewGroup, false);
            holder = new CardViewHolder();
            holder.radioButton = (RadioButton) view.findViewById(R.id.rbCard);
            holder.cardImage = (ImageView) view.findViewById(R.id.ivCard);
            holder.cardNumber = (TextView) view.findViewById(R.id.tvNo);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.ivCardDelete);
            holder.radioButton.setChecked(false);
            view.setTag(holder);
        } else {
            holder = (CardViewHolder) view.getTag();
        }
        cardText = holder.cardNumber.getText().toString();
        // Final copies are taken because the click listeners run later, when selectedCard and
        // holder already point at other rows.
        selectedCard = cards.get(position);
        final int cardId = selectedCard.getId();
        final Card card = selectedCard;
        final RadioButton rowRadio = holder.radioButton;
        selectedPosition = position;

        // Default mask, e.g. last four "4242" shows as "**** **** **** 4242"; some brands below
        // replace this text.
        holder.cardNumber.setText("**** **** **** " + selectedCard.getLastFour());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is set before the dialog opens, so OK deletes the card of the row that
                // was tapped.
                if (!view.isSelected()) {

                    selectedCardId = cardId;
                    showDeleteDialog(selectedCardId);
                }
                // The "card_change_receiver" broadcast goes out on every tap, whether or not the
                // dialog opened.
                Intent intent = new Intent("card_change_receiver");
                activity.sendBroadcast(intent);
            }
        });
        cardBrand = selectedCard.getCardType();

        // Brand names are matched ignoring case, and several spellings map to one icon.
        if (cardBrand.equalsIgnoreCase("VISA"))
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_visa);
        else if (cardBrand.equalsIgnoreCase("DISCOVER"))
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_discover);
        else if (cardBrand.equalsIgnoreCase("MASTERCARD") || cardBrand.equalsIgnoreCase("MASTER CARD"))
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_mastercard);
        else if (cardBrand.equalsIgnoreCase("DINERS CLUB") || cardBrand.equalsIgnoreCase("DINERSCLUB")) {
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_diners);
            // Non-digits are stripped and an extra star is added, e.g. last four "59-04" gives
            // "**** **** **** *5904".
            holder.cardNumber.setText("**** **** **** *" + selectedCard.getLastFour().replaceAll("\\D+", ""));
        } else if (cardBrand.equalsIgnoreCase("JCB"))
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_jcb);
        else if (cardBrand.equalsIgnoreCase("AMERICANEXPRESS") || cardBrand.equalsIgnoreCase("AMERICAN EXPRESS") || cardBrand.equalsIgnoreCase("AMEX")) {
            holder.cardImage.setImageResource(R.drawable.ub__creditcard_amex);
            // The first character is dropped after the extra star, e.g. "1005" gives "**** ****
            // **** *005"; lastFour must not be empty, or substring(1) throws.
            holder.cardNumber.setText("**** **** **** *" + selectedCard.getLastFour().substring(1));
        } else if (cardBrand.equalsIgnoreCase("UNKNOWN")){
            holder.cardImage.setImageResource(R.drawable.ub_creditcard_unknown);
            // Masked the same way as American Express, so lastFour must not be empty here either.
            holder.cardNumber.setText("**** **** **** *" + selectedCard.getLastFour().substring(1));
        }

        if (defaultCardId == cardId) {
            holder.cardImage.setSelected(true);
            holder.radioButton.setChecked(true);
        } else {
            holder.cardImage.setSelected(false);
            holder.radioButton.setChecked(false);
        }

        // Both branches set the image and radio states again, so the card's own isDefault flag
        // decides the state the row finally shows.
        if (selectedCard.isDefault()) {
            holder.cardImage.setSelected(true);
            holder.radioButton.setChecked(true);
            UserSession session = new UserSession(activity);
            holder.cardNumber.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.theme_color));
            // Binding a row whose card is the default copies its id, last four and type into the
            // session, keeping the session in step with the list's flags.
            session.setDefaultCardId(cardId);
            session.setDefaultCardLastFour(selectedCard.getLastFour());
            session.setDefaultCardType(selectedCard.getCardType());
        } else {
            holder.cardImage.setSelected(false);
            holder.radioButton.setChecked(false);
            holder.cardNumber.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.color_text));
        }
        holder.cardImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The image is selected only on the row whose card has isDefault set, so tapping
                // it there skips the update and only sends the broadcast.
                if (!view.isSelected()) {
                    defaultCardId = cardId;
                    UserSession session = new UserSession(activity);
                    session.setDefaultCardId(cardId);
                    session.setDefaultCardLastFour(card.getLastFour());
                    session.setDefaultCardType(card.getCardType());
                    // Rows are rebound at once; the list is reloaded from the server reply when
                    // request 31 answers.
                    notifyDataSetChanged();
                    changeDefaultCard(cardId);
                    rowRadio.setChecked(true);
                }
                Intent intent = new Intent("card_change_receiver");
                activity.sendBroadcast(intent);
            }
        });

        // Does the same as the image listener, so tapping the radio button changes the default in
        // the same way.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.isSelected()) {
                    defaultCardId = cardId;
                    UserSession session = new UserSession(activity);
                    session.setDefaultCardId(cardId);
                    session.setDefaultCardLastFour(card.getLastFour());
                    session.setDefaultCardType(card.getCardType());
                    notifyDataSetChanged();
                    changeDefaultCard(cardId);
                    rowRadio.setChecked(true);
                }
                Intent intent = new Intent("card_change_receiver");
                activity.sendBroadcast(intent);
            }
        });

        // Does the same as the image listener, so the masked number is also a tap target for
        // choosing the default.
        holder.cardNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.isSelected()) {
                    defaultCardId = cardId;
                    UserSession session = new UserSession(activity);
                    session.setDefaultCardId(cardId);
                    session.setDefaultCardLastFour(card.getLastFour());
                    session.setDefaultCardType(card.getCardType());
                    notifyDataSetChanged();
                    changeDefaultCard(cardId);
                    rowRadio.setChecked(true);
                }
                Intent intent = new Intent("card_change_receiver");
                activity.sendBroadcast(intent);
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the dialog buttons were registered with this listener in
        // showDeleteDialog.
        switch (view.getId()) {
            case R.id.tvDeleteCardOk:
                if (deleteDialog != null && deleteDialog.isShowing())
                    deleteDialog.dismiss();
                // The dialog is dismissed before deleteCard puts up its progress view.
                deleteCard();
                break;
            case R.id.tvDeleteCardCancel:
                if (deleteDialog != null && deleteDialog.isShowing())
                    deleteDialog.dismiss();
                break;
            case R.id.ivCardDelete:
                showDeleteDialog(selectedCardId);

                break;
        }
    }


    /**
     * Holds the four views found in one inflated row, stored in that row's tag.
     */
    private class CardViewHolder {
        public RadioButton radioButton;
        public ImageView cardImage, deleteIcon;
        public TextView cardNumber;

    }
}
