/*
 * Keeps the adapter's last two item counts in step with its source, so binding can tell when the
 * list went from empty to filled.
 */
package com.google.android.libraries.places.internal;

import android.database.DataSetObserver;

final class CountTrackingObserver extends DataSetObserver {
  private final PredictionRecyclerAdapter owner;

  CountTrackingObserver(PredictionRecyclerAdapter owner) {
    this.owner = owner;
  }

  @Override
  public final void onChanged() {
    try {
      owner.previousCount = owner.currentCount;
      owner.currentCount = owner.source.getCount();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void onInvalidated() {
    PredictionRecyclerAdapter adapter = owner;
    // Invalidation resets both counts to zero, so the next filled change is treated as a fresh
    // section.
    owner.currentCount = 0;
    adapter.previousCount = 0;
  }
}
