/*
 * Parses one stored card into immutable fields.
 */
package library.models;

import org.json.JSONObject;

/** A stored payment card (user/cards). */
public class Card {

    private final int id;
    private final String lastFour, cardType;
    private final boolean isDefault;

    public Card(JSONObject o) {
        id = o.optInt("id");
        lastFour = o.optString("last_four");
        cardType = o.optString("card_type");
        // Accepts the flag either as a JSON boolean or as a number, so true and 1 both mark the
        // default card; a missing key gives false.
        isDefault = o.optBoolean("is_default") || o.optInt("is_default") == 1;
    }

    public int getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
