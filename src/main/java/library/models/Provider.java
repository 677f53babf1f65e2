/*
 * Parses a request's driver, with its nested car details, from one JSON object and lets it pass
 * through an Android Parcel. The constructor reads every field at once, and only distance,
 * duration and the two addresses can change later through setters. Parcelling writes the whole
 * object with Java serialization, so every field, including Details, has to stay Serializable.
 */
package library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.Serializable;

/** The driver of a request (the "provider" object of user/getrequest and user/createrequest). */
public class Provider implements Parcelable, Serializable {

    private final String firstName, lastName, photoUrl, phone, carModel, carNumber;
    private final int typeId;
    /**
     * The coordinates are kept as plain doubles, and getLatLng builds a LatLng from them on
     * demand.
     */
    private final double rating, latitude, longitude;
    /**
     * Read as a double and narrowed to float; 0 when absent.
     */
    private final float bearing;
    /**
     * Not final: distance and duration start from the reply and can be replaced by setters, while
     * the two addresses stay null until they are set.
     */
    private String distance, duration, sourceAddress, destinationAddress;
    private final Details details;

    public Provider(JSONObject o) {
        firstName = o.optString("first_name");
        lastName = o.optString("last_name");
        photoUrl = o.optString("picture");
        phone = o.optString("phone");
        carModel = o.optString("car_model");
        carNumber = o.optString("car_number");
        typeId = o.optInt("type");
        // A missing rating or coordinate defaults to 0, so a driver without a position maps to 0,
        // 0.
        rating = o.optDouble("rating", 0);
        latitude = o.optDouble("latitude", 0);
        longitude = o.optDouble("longitude", 0);
        bearing = (float) o.optDouble("bearing", 0);
        distance = o.optString("distance");
        duration = o.optString("duration");
        // A missing or non-object "details" is replaced by an empty object, so Details falls back
        // to its defaults instead of receiving null.
        details = new Details(o.optJSONObject("details") == null ? new JSONObject() : o.optJSONObject("details"));
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public int getTypeId() {
        return typeId;
    }

    public double getRating() {
        return rating;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public float getBearing() {
        return bearing;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /** Never null; counts are numeric strings ("0" when unknown). */
    public Details getDetails() {
        return details;
    }

    /** The car and the driver's totals. */
    public static class Details implements Serializable {

        private final String id, make, model, color, year, plate, category, tripCount, totalDistance, ratingCount, minutes, distanceUnit;

        /**
         * Package-private, so only code in this package builds it; the count fields fall back to
         * "0", while the text fields fall back to "".
         */
        Details(JSONObject o) {
            id = o.optString("id");
            make = o.optString("make");
            model = o.optString("model");
            color = o.optString("color");
            year = o.optString("year");
            plate = o.optString("plate");
            category = o.optString("category");
            tripCount = o.optString("trips_count", "0");
            totalDistance = o.optString("total_distance", "0");
            ratingCount = o.optString("ratings_count", "0");
            minutes = o.optString("minutes", "0");
            distanceUnit = o.optString("distance_unit");
        }

        public String getId() {
            return id;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getColor() {
            return color;
        }

        public String getYear() {
            return year;
        }

        public String getPlate() {
            return plate;
        }

        public String getCategory() {
            return category;
        }

        public String getTripCount() {
            return tripCount;
        }

        public String getTotalDistance() {
            return totalDistance;
        }

        public String getRatingCount() {
            return ratingCount;
        }

        public String getMinutes() {
            return minutes;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object, nested Details included, instead of writing the fields one
        // by one; flags are ignored.
        dest.writeSerializable(this);
    }

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        public Provider createFromParcel(Parcel in) {
            // Reads back the serialized object, so it must be paired with writeToParcel above; any
            // other parcel content would fail the read or the cast.
            return (Provider) in.readSerializable();
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
