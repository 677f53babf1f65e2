/*
 * Parses one category of a service type into immutable fields; it must stay Serializable, since
 * RateInfo holds a list of these and parcels itself with Java serialization.
 */
package library.models;

import org.json.JSONObject;

import java.io.Serializable;

/** A category of a service type, with its own prices (application/types). */
public class ServiceCategory implements Serializable {

    private final int id;
    private final String name;
    private final double basePrice, distanceCost, timeCost, fixedPrice;

    public ServiceCategory(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
        // Every price defaults to 0 when missing, so a category may carry only a fixed price with
        // the rest at 0.
        basePrice = o.optDouble("base_price", 0);
        distanceCost = o.optDouble("price_per_unit_distance", 0);
        timeCost = o.optDouble("price_per_unit_time", 0);
        fixedPrice = o.optDouble("fixed_price", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }
}
