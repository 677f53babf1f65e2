/*
 * Backs the autocomplete widget's dropdown: PredictionFilter fetches predictions for the typed
 * text and hands them to setPredictions, which swaps the list and notifies the view. Positions
 * below the prediction count map to predictions, and one extra row at the end is the attribution
 * row. A click on a prediction row is forwarded to the Listener.
 */
package com.google.android.libraries.places.internal;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.R;

import java.util.ArrayList;
import java.util.List;

/** The widget's list: the predictions (view type 1) and, after them, the attribution row (type 0). */
public final class PredictionAdapter extends BaseAdapter implements Filterable, AdapterView.OnItemClickListener {
  /** Receives the chosen prediction, or the error of a search. */
  public interface Listener {
    void onPredictionSelected(Prediction prediction);

    void onError(Status status);
  }

  public final SourceDetails sourceDetails;
  final Listener listener;
  /**
   * The filter gets a reference back to this adapter so it can reach sourceDetails, listener and
   * setPredictions.
   */
  private final PredictionFilter filter = new PredictionFilter(this);
  private List<Prediction> predictions = new ArrayList<>();

  PredictionAdapter(SourceDetails sourceDetails, Listener listener) {
    this.sourceDetails = sourceDetails;
    this.listener = listener;
  }

  void setPredictions(List<Prediction> predictions) {
    this.predictions = predictions;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // The attribution row is added only when there is at least one prediction. Three predictions
    // give 4 rows, with position 3 as the attribution row, and an empty list gives 0 rows.
    return predictions.isEmpty() ? 0 : predictions.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    // The attribution row has no item, so its position gives null.
    return position < predictions.size() ? predictions.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return position < predictions.size() ? 1 : 0;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  void bindPoweredBy(View view) {}

  void bindPrediction(View view, int position) {
    // Matched ranges of the primary text are bolded through a StyleSpan, and the secondary text is
    // set with no style.
    Prediction prediction = predictions.get(position);
    ((TextView) view.findViewById(R.id.places_autocomplete_prediction_primary_text))
        .setText(prediction.getPrimaryText(new StyleSpan(Typeface.BOLD)));
    ((TextView) view.findViewById(R.id.places_autocomplete_prediction_secondary_text))
        .setText(prediction.getSecondaryText(null));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    listener.onPredictionSelected(predictions.get(position));
  }
}
