/*
 * Relays change and invalidation notices from the prediction source to one RecyclerView observer.
 * Any Error or RuntimeException is reported to ErrorReporter and rethrown.
 */
package com.google.android.libraries.places.internal;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

final class ForwardingDataObserver extends DataSetObserver {
  private final RecyclerView.AdapterDataObserver target;

  ForwardingDataObserver(RecyclerView.AdapterDataObserver observer) {
    this.target = observer;
  }

  @Override
  public final void onChanged() {
    try {
      target.onChanged();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void onInvalidated() {
    try {
      // Invalidation is relayed as a plain change, so the RecyclerView rebinds from the source's
      // current count, which may be zero.
      target.onChanged();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }
}
