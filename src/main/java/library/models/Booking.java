/*
 * Parses one scheduled-ride object into immutable fields; being Serializable, the whole booking
 * can be written with Java serialization.
 */
package library.models;

import org.json.JSONObject;

import java.io.Serializable;

/** A scheduled ride (user/getfuturerequest). */
public class Booking implements Serializable {

    private final int requestId;
    private final String status, pickupAddress, destinationAddress, mapUrl, dateTime, vehicle;

    public Booking(JSONObject o) {
        // Uses "request_id" when present and numeric, else falls back to "id", else 0; for example
        // {"id":7} gives 7.
        requestId = o.optInt("request_id", o.optInt("id"));
        status = o.optString("status");
        pickupAddress = o.optString("src_address");
        // Unlike the other fields, a missing destination does not become an empty string, so an
        // empty check will not detect it.
        destinationAddress = o.optString("dest_address", "dest_address");
        mapUrl = o.optString("map_url");
        dateTime = o.optString("date_time");
        vehicle = o.optString("vehicle");
    }

    public int getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    /** The literal "dest_address" when the booking has no destination. */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getVehicle() {
        return vehicle;
    }
}
