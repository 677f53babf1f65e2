/*
 * Parses one service type, its rate card and its categories from JSON, and lets the result pass
 * through an Android Parcel. Every value except the selected flag is fixed in the constructor, and
 * the categories become ServiceCategory objects in array order. Parcelling writes the whole object
 * with Java serialization, so the selected flag and the category list travel with it.
 */
package library.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A service (vehicle) type with its rate card (application/types). */
public class RateInfo implements Parcelable, Serializable {

    /**
     * Public and mutable, unlike the other fields, so a caller can mark the chosen type; it starts
     * false.
     */
    public boolean selected;
    private final int typeId, maxSize, destinationMode, serviceType, requestMode, allowDestination;
    private final String name, iconUrl, color, distanceUnit;
    private final double basePrice, minTariff, distanceCost, timeCost;
    /**
     * Filled only by the constructor; stays empty when the reply has no "categories" array.
     */
    private final ArrayList<ServiceCategory> serviceCategories = new ArrayList<>();

    public RateInfo(JSONObject o) {
        typeId = o.optInt("id");
        name = o.optString("name");
        iconUrl = o.optString("icon");
        color = o.optString("color");
        basePrice = o.optDouble("base_price", 0);
        // Read from "min_fare"; each missing price defaults to 0.
        minTariff = o.optDouble("min_fare", 0);
        distanceCost = o.optDouble("price_per_unit_distance", 0);
        timeCost = o.optDouble("price_per_unit_time", 0);
        distanceUnit = o.optString("distance_unit");
        maxSize = o.optInt("max_size");
        destinationMode = o.optInt("destination_mode");
        serviceType = o.optInt("service_type");
        requestMode = o.optInt("request_mode");
        allowDestination = o.optInt("allow_destination");
        JSONArray categories = o.optJSONArray("categories");
        // The null check in the loop condition makes a missing array run zero iterations.
        for (int i = 0; categories != null && i < categories.length(); i++)
            serviceCategories.add(new ServiceCategory(categories.optJSONObject(i)));
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getColor() {
        return color;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getMinTariff() {
        return minTariff;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getDestinationMode() {
        return destinationMode;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public int getAllowDestination() {
        return allowDestination;
    }

    public ArrayList<ServiceCategory> getServiceCategories() {
        // Returns the internal list itself, so any change a caller makes to it shows up in this
        // object.
        return serviceCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Relies on ServiceCategory and the list being Serializable; flags are ignored.
        dest.writeSerializable(this);
    }

    public static final Creator<RateInfo> CREATOR = new Creator<RateInfo>() {
        public RateInfo createFromParcel(Parcel in) {
            // Must match writeToParcel, which wrote one serialized object.
            return (RateInfo) in.readSerializable();
        }

        public RateInfo[] newArray(int size) {
            return new RateInfo[size];
        }
    };
}
