/*
 * Runs the staggered entrance animation for one holder that PredictionItemAnimator started. It
 * reports the start and finish of the add back to the animator, and restores the view if the
 * animation is cancelled. Each callback reports any Error or RuntimeException to ErrorReporter and
 * then rethrows it.
 */
package com.google.android.libraries.places.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

final class AddAnimatorListener extends AnimatorListenerAdapter {
  private final PredictionItemAnimator owner;
  private final View itemView;
  private final RecyclerView.ViewHolder holder;
  private final ViewPropertyAnimator viewAnimator;

  AddAnimatorListener(
      PredictionItemAnimator owner,
      View itemView,
      RecyclerView.ViewHolder holder,
      ViewPropertyAnimator animation) {
    this.owner = owner;
    this.itemView = itemView;
    this.holder = holder;
    this.viewAnimator = animation;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    try {
      itemView.setAlpha(0.0F);
      owner.dispatchAddStarting(holder);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    try {
      // Later animations on the same view reuse this view's animator. The listener and the stagger
      // delay are cleared here so they don't carry over into those animations.
      viewAnimator.setListener(null);
      owner.dispatchAddFinished(holder);
      // The holder is removed before dispatchIfIdle runs because isRunning counts activeAdds. In
      // the other order, the final all-finished notice would be missed.
      owner.activeAdds.remove(holder);
      owner.dispatchIfIdle();
      viewAnimator.setStartDelay(0L);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    try {
      // A cancel leaves the view partway through its fade. Restoring full alpha and zero offset
      // shows the row in its final place.
      PredictionItemAnimator.resetView(itemView);
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }
}
