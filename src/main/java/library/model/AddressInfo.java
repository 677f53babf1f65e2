/*
 * Turns one postal-code lookup reply into an immutable address, reading Portuguese keys; each
 * getter returns a value fixed at construction.
 */
package library.model;

import org.json.JSONObject;

/** A postal address found by its CEP (postal code) lookup. */
public class AddressInfo {

    private final String address, neighborhood, city, state;

    /**
     * A missing key gives an empty string, never null.
     */
    public AddressInfo(JSONObject o) {
        address = o.optString("logradouro");
        neighborhood = o.optString("bairro");
        city = o.optString("cidade");
        state = o.optString("estado");
    }

    public String getAddress() {
        return address;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
