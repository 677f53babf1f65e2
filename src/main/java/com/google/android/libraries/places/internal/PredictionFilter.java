package com.google.android.libraries.places.internal;

import android.text.TextUtils;
import android.widget.Filter;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Fetches the predictions for the typed text on the filter thread and hands them to the adapter. */
public final class PredictionFilter extends Filter {
  private final PredictionAdapter adapter;

  PredictionFilter(PredictionAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();
    results.values = new ArrayList<Prediction>();
    if (!TextUtils.isEmpty(constraint)) {
      try {
        results.values = Tasks.await(adapter.sourceDetails.client.fetchAutocompletePredictions(
            adapter.sourceDetails.request(constraint.toString()))).getPredictions();
      } catch (Exception e) {
        results.values = e.getCause() instanceof ApiException ? e.getCause() : gz.a(e);
      }
    }
    return results;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void publishResults(CharSequence constraint, FilterResults results) {
    if (results.values instanceof ApiException) {
      ApiException e = (ApiException) results.values;
      adapter.listener.onError(new com.google.android.gms.common.api.Status(e.getStatusCode(), e.getStatusMessage()));
    } else {
      adapter.setPredictions((List<Prediction>) results.values);
    }
  }
}
