/*
 * Routes a tap on a bound prediction row to the adapter's item click handler.
 */
package com.google.android.libraries.places.internal;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
  private final PredictionViewHolder holder;
  private final PredictionAdapter adapter;
  private final int position;

  ItemClickListener(PredictionViewHolder holder, PredictionAdapter adapter, int position) {
    this.holder = holder;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    try {
      // The parent is passed as null, and the bound position is used for both the position and the
      // id. That position is the one captured when the row was bound.
      adapter.onItemClick(null, holder.itemView, position, position);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }
}
