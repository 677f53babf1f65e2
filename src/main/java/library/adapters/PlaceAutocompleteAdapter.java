/*
 * Supplies place suggestions to an autocomplete field. The filter's performFiltering runs on
 * Android's filter worker thread and waits there for a Places autocomplete query that is limited
 * to a box around the location saved in UserSession. publishResults then runs on the UI thread,
 * swaps in the new prediction list and notifies the list view. getCount and getItem read that list
 * instead of the ArrayAdapter's own storage, and each Prediction's toString supplies the text that
 * is shown.
 */
package library.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import library.utils.UserSession;

/**
 * Adapter class to display Google Auto Complete Suggestions
 */

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {


    private GeoDataClient apiClient;
    /**
     * Replaced as a whole in publishResults; it can become null when a fetch fails, and getCount
     * and getPrediction allow for that.
     */
    private ArrayList<Prediction> predictions = new ArrayList<>();

    /**
     * Pairs a place id, kept for later lookups, with the two-line text that the dropdown displays.
     */
    public class Prediction {

        public CharSequence placeId;
        public CharSequence description;

        Prediction(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The dropdown shows this string for each item.
            return description.toString();
        }
    }

    /**
     * Constructor
     */
    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        apiClient = Places.getGeoDataClient(context);
    }

    /**
     * Fetches place predictions for the constraint within the area around the saved location.
     */
    private ArrayList<Prediction> fetchPredictions(CharSequence constraint) {
        if (apiClient != null) {
            UserSession session = new UserSession(getContext().getApplicationContext());
            LatLng center = session.getLocation();
            // Heading 225 gives the southwest corner and heading 45 the northeast, each about 42.4
            // km from the center. The box is therefore about 60 km on a side, and LatLngBounds
            // takes the corners in that order.
            LatLng topLeft = SphericalUtil.computeOffset(center, Math.sqrt(2) * 30000, 225);
            LatLng bottomRight = SphericalUtil.computeOffset(center, Math.sqrt(2) * 30000, 45);
            LatLngBounds place = new LatLngBounds(topLeft, bottomRight);
            AutocompletePredictionBufferResponse predictionBuffer;
            try {
                // Tasks.await blocks for up to 60 seconds and throws on the main thread; here it
                // runs from performFiltering, off the UI thread, and a timeout lands in the catch.
                predictionBuffer = Tasks.await(apiClient.getAutocompletePredictions(constraint.toString(), place, null),
                        60, TimeUnit.SECONDS);
            } catch (Exception status) {
                // A failed task is the error status. Returning null leaves the filter result
                // empty.
                Log.e("CHOFER", "Error getting place predictions: " + status.toString());
                return null;
            }

            Iterator<AutocompletePrediction> iterator = predictionBuffer.iterator();
            ArrayList<Prediction> resultList = new ArrayList<>(predictionBuffer.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Gives the primary and secondary text on two lines, e.g. "Main St
                // -\nSpringfield"; a null style argument returns plain text.
                String s = String.format("%s -\n%s",
                        prediction.getPrimaryText(null),
                        prediction.getSecondaryText(null));
                resultList.add(new Prediction(prediction.getPlaceId(), s));
            }

            // The buffer is released after copying, and each Prediction keeps only the place id
            // and its formatted string.
            predictionBuffer.release();
            return resultList;
        }

        // Reached only when no GeoDataClient was obtained in the constructor.
        Log.e("CHOFER", "Google API client is not connected.");
        return null;
    }

    public Prediction getPrediction(int position) {
        if (predictions != null && predictions.size() > position)
            return predictions.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        return (predictions != null ? predictions.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // With no constraint or a failed fetch, values stay null and count stays 0.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // The field is replaced in publishResults, on the UI thread.
                    ArrayList<Prediction> found = fetchPredictions(constraint);
                    if (found != null) {
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint keeps the current list; otherwise the list is replaced even
                // when values is null.
                if (constraint != null)
                    predictions = (ArrayList<Prediction>) results.values;
                // A non-empty result signals a data change, while an empty one invalidates the
                // data set.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Returns a Prediction, or null past the end, instead of an entry from ArrayAdapter's own
        // list.
        return getPrediction(position);
    }
}
