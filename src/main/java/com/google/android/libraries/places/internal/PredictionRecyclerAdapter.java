/*
 * Shows the rows of a list-style prediction adapter in a RecyclerView, taking counts, view types,
 * items and binding from that source. View type 0 is the attribution row and type 1 is a
 * prediction row; any other type is rejected when a holder is created. A count tracker registered
 * on the source keeps previousCount and currentCount, which binding uses to mark rows that appear
 * as the list goes from empty to filled. Each RecyclerView observer gets its own forwarder on the
 * source so that source changes reach it.
 */
package com.google.android.libraries.places.internal;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.libraries.places.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An adapter that wraps a {@link PredictionAdapter} to display its items in a RecyclerView.
 */
public final class PredictionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable {

  /**
   * Supplies every count, view type, item and binding this adapter uses.
   */
  public final PredictionAdapter source;

  /**
   * Item counts before and after the latest source change, kept up to date by
   * CountTrackingObserver.
   */
  public int previousCount;

  public int currentCount;

  /**
   * Maps each registered RecyclerView observer to the forwarder placed on the source for it, so
   * unregistering can remove the right one.
   */
  private final Map<RecyclerView.AdapterDataObserver, DataSetObserver> observers;

  public PredictionRecyclerAdapter(PredictionAdapter source) {
    this.source = source;
    observers = new HashMap<>();
    // RecyclerView only accepts this call before any observer is registered, so it must stay in
    // the constructor.
    setHasStableIds(true);
    source.registerDataSetObserver(new CountTrackingObserver(this));
  }

  public final PredictionFilter getAutocompleteFilter() {
    try {
      // The cast assumes the source's filter is a PredictionFilter; any other filter throws
      // ClassCastException.
      return (PredictionFilter) source.getFilter();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  public final SourceDetails getSourceDetails() {
    return source.sourceDetails;
  }

  @Override
  public final Filter getFilter() {
    return getAutocompleteFilter();
  }

  @Override
  public final int getItemCount() {
    try {
      return source.getCount();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final long getItemId(int position) {
    try {
      switch (source.getItemViewType(position)) {
        case 1:
          // Prediction rows use the hash of the place ID as a stable ID, so a place that stays in
          // the list keeps its view across refreshes. The attribution row and any other type get
          // -1.
          return ((Prediction) source.getItem(position)).getPlaceId().hashCode();
        default:
          return -1L;
      }
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final int getItemViewType(int position) {
    try {
      return source.getItemViewType(position);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    try {
      switch (source.getItemViewType(position)) {
        case 0:
          {
            PoweredByViewHolder poweredByHolder = (PoweredByViewHolder) holder;
            source.bindPoweredBy(poweredByHolder.itemView);
            break;
          }
        case 1:
          {
            // True only when the count went from zero to above zero, for example 0 then 5; a
            // change from 5 to 6 gives false. The animator reads this to choose the slide-in
            // entrance.
            boolean firstInSection = previousCount == 0 && 0 < currentCount;
            PredictionViewHolder predictionHolder = (PredictionViewHolder) holder;
            PredictionAdapter adapter = source;
            // The stored position sets the animator's stagger delay for this row.
            predictionHolder.position = position;
            predictionHolder.firstInSection = firstInSection;
            adapter.bindPrediction(predictionHolder.itemView, position);
            predictionHolder.itemView.setOnClickListener(
                new ItemClickListener(predictionHolder, adapter, position));
            break;
          }
      }
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    try {
      RecyclerView.ViewHolder holder;
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      switch (viewType) {
        case 0:
          {
            View view = inflater.inflate(R.layout.places_autocomplete_item_powered_by_google, parent,
                false);
            holder = new PoweredByViewHolder(view);
            break;
          }
        case 1:
          {
            View view = inflater.inflate(R.layout.places_autocomplete_item_prediction, parent,
                false);
            holder = new PredictionViewHolder(view);
            break;
          }
        default:
          throw new IllegalStateException();
      }
      return holder;
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    try {
      super.registerAdapterDataObserver(observer);
      // super runs first and throws for an observer that is already registered, so no second
      // forwarder is added for it.
      ForwardingDataObserver forwarder = new ForwardingDataObserver(observer);
      source.registerDataSetObserver(forwarder);
      observers.put(observer, forwarder);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    try {
      super.unregisterAdapterDataObserver(observer);
      // Only observers that received a forwarder here have one to remove from the source.
      if (observers.containsKey(observer)) {
        source.unregisterDataSetObserver(observers.get(observer));
        observers.remove(observer);
      }
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }
}
