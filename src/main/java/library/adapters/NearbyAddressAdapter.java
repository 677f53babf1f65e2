/*
 * Binds each nearby place to Android's built-in two-line row, with the name on the first line and
 * the address on the second, and reuses the row view when one is passed in.
 */
package library.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import library.models.NearbyPlace;

/** Rows of nearby places: name and address. An item is its position, an index into the callers' list. */
public class NearbyAddressAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<NearbyPlace> places;

    public NearbyAddressAdapter(Activity activity, ArrayList<NearbyPlace> places) {
        this.activity = activity;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the place, so a caller casts it to Integer and
        // reads its own list at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but not attached, as an adapter row must be.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(places.get(position).getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(places.get(position).getAddress());
        return convertView;
    }
}
