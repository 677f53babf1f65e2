/*
 * Binds each Booking in the given list to a trip row and reuses the passed-in row view when there
 * is one. The list is kept by reference, not copied.
 */
package library.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.br.urbamobi.R;

import java.util.ArrayList;

import library.models.Booking;

/** Rows of a trip list (scheduled bookings, past trips): map image, date, pickup, destination and vehicle. */
public class TripListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Booking> trips;

    public TripListAdapter(Activity activity, ArrayList<Booking> trips) {
        this.activity = activity;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every field below is rewritten on each bind, since a recycled row still holds the last
        // trip's values.
        if (view == null) view = activity.getLayoutInflater().inflate(R.layout.trip_list_item, parent, false);
        // A destination equal to "dest_address" in any letter case is shown as blank text, so
        // "DEST_ADDRESS" gives an empty destination line; any other value is shown as is.
        Booking trip = trips.get(position);
        ((TextView) view.findViewById(R.id.tvTripDate)).setText(trip.getDateTime());
        ((TextView) view.findViewById(R.id.tvTripPickup)).setText(trip.getPickupAddress());
        ((TextView) view.findViewById(R.id.tvTripDestination)).setText(
                "dest_address".equalsIgnoreCase(trip.getDestinationAddress()) ? "" : trip.getDestinationAddress());
        ((TextView) view.findViewById(R.id.tvTripVehicle)).setText(trip.getVehicle());
        // The map image loads with memory and file caching, through an AQuery built on this row.
        new AQuery(view).id((ImageView) view.findViewById(R.id.ivTripMap)).image(trip.getMapUrl(), true, true);
        return view;
    }
}
