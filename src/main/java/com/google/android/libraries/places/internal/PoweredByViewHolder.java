/*
 * Holds the inflated attribution row, view type 0, which carries no per-row state.
 */
package com.google.android.libraries.places.internal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PoweredByViewHolder extends RecyclerView.ViewHolder {
  public PoweredByViewHolder(View view) {
    super(view);
  }
}
