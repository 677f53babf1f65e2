/*
 * Holds a prediction row's view plus the state the adapter sets at bind time.
 */
package com.google.android.libraries.places.internal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PredictionViewHolder extends RecyclerView.ViewHolder {
  /**
   * Adapter position at the last bind; -1 until bound.
   */
  public int position = -1;

  /**
   * Set when the row appeared as the list became non-empty, which selects the animator's entrance.
   */
  public boolean firstInSection = false;

  public PredictionViewHolder(View view) {
    super(view);
  }
}
