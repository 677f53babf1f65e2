/*
 * Runs the autocomplete lookup for each typed string and delivers the outcome to the adapter.
 * performFiltering starts the fetch and stores its task in the results. publishResults makes that
 * task the latest and registers a completion listener, which fills the adapter on success or
 * reports the error status on failure.
 */
package com.google.android.libraries.places.internal;

import android.text.TextUtils;
import android.widget.Filter;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/** Starts the prediction request for the typed text; the latest request's answer fills the adapter. */
public final class PredictionFilter extends Filter {
  private final PredictionAdapter adapter;
  private Task<PredictionList> latest;

  PredictionFilter(PredictionAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();
    // Empty or null text starts no fetch, so publishResults sees null values and clears the list.
    if (!TextUtils.isEmpty(constraint)) {
      results.values = adapter.sourceDetails.client.fetchAutocompletePredictions(
          adapter.sourceDetails.request(constraint.toString()));
    }
    return results;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void publishResults(CharSequence constraint, FilterResults results) {
    latest = (Task<PredictionList>) results.values;
    if (latest == null) {
      adapter.setPredictions(new ArrayList<>());
      return;
    }
    latest.addOnCompleteListener(task -> {
      // A reply that arrives after a newer request was published is dropped, so a slow older
      // answer cannot overwrite the newer list.
      if (task != latest) {
        return;
      }
      if (task.isSuccessful()) {
        adapter.setPredictions(task.getResult().getPredictions());
      } else {
        ApiException e = (ApiException) task.getException();
        adapter.listener.onError(new Status(e.getStatusCode(), e.getStatusMessage()));
      }
    });
  }
}
