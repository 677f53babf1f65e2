/*
 * Animates rows added to the prediction list. A row marked as first in its section slides down
 * from above and fades in, staggered by its position; any other added row gets the default add
 * animation. animateAdd only queues each holder in one of two pending lists, runPendingAnimations
 * drains them, and AddAnimatorListener removes each started entrance from activeAdds when it ends.
 * endAnimation and endAnimations finish queued rows at once in their final state. dispatchIfIdle
 * sends the all-finished notice only when no default animation, queued entrance or running
 * entrance remains.
 */
package com.google.android.libraries.places.internal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.libraries.places.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public final class PredictionItemAnimator extends DefaultItemAnimator {
  /**
   * Pixel distance each entrance starts above its resting place.
   */
  private final int slideOffset;
  private final ArrayList<RecyclerView.ViewHolder> pendingAddsWithDivider;
  private final ArrayList<RecyclerView.ViewHolder> pendingAdds;
  /**
   * Public so each AddAnimatorListener can remove its holder once its entrance ends.
   */
  public final ArrayList<RecyclerView.ViewHolder> activeAdds;

  public PredictionItemAnimator(Resources res) {
    pendingAddsWithDivider = new ArrayList<>();
    pendingAdds = new ArrayList<>();
    activeAdds = new ArrayList<>();
    slideOffset = res.getDimensionPixelSize(R.dimen.places_autocomplete_vertical_dropdown);
  }

  static void resetView(View view) {
    view.setAlpha(1.0F);
    view.setTranslationY(0.0F);
  }

  final void dispatchIfIdle() {
    if (!isRunning()) {
      dispatchAnimationsFinished();
    }
  }

  @Override
  public final boolean animateAdd(RecyclerView.ViewHolder holder) {
    try {
      // Ending any earlier animation first keeps a holder from being queued while it is still
      // animating. Setting alpha to 0 then hides the row until its entrance runs.
      endAnimation(holder);
      android.support.v4.view.ViewCompat.setAlpha(holder.itemView, 0.0F);
      if (holder instanceof PredictionViewHolder
          && ((PredictionViewHolder) holder).firstInSection) {
        pendingAddsWithDivider.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations.
        return true;
      }
      pendingAdds.add(holder);
      return true;
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void endAnimation(RecyclerView.ViewHolder holder) {
    try {
      super.endAnimation(holder);
      View itemView = holder.itemView;
      // A holder still waiting for its entrance is shown in its final state and reported as added.
      if (pendingAddsWithDivider.remove(holder) || pendingAdds.remove(holder)) {
        resetView(itemView);
        dispatchAddFinished(holder);
      }
      dispatchIfIdle();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void endAnimations() {
    try {
      // Walking backwards lets remove(i) drop each entry without shifting the entries still to be
      // visited.
      for (int i = pendingAddsWithDivider.size() - 1; 0 <= i; i--) {
        RecyclerView.ViewHolder holder = pendingAddsWithDivider.get(i);
        resetView(holder.itemView);
        dispatchAddFinished(holder);
        pendingAddsWithDivider.remove(i);
      }
      for (int i = pendingAdds.size() - 1; 0 <= i; i--) {
        resetView(pendingAdds.get(i).itemView);
        dispatchAddFinished(pendingAdds.remove(i));
      }
      int i = activeAdds.size() - 1;
      while (0 <= i) {
        // Cancelling fires the listener's cancel and end callbacks, which reset the view and
        // remove the holder from activeAdds. Counting down keeps the loop valid while entries
        // leave the list.
        activeAdds.get(i).itemView.animate().cancel();
        i--;
      }
      super.endAnimations();
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final boolean isRunning() {
    try {
      if (super.isRunning() || !pendingAddsWithDivider.isEmpty() || !activeAdds.isEmpty()) {
        return true;
      }
      return false;
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }

  @Override
  public final void runPendingAnimations() {
    try {
      // Copied before clearing, because the default animation ends each holder's queued add first.
      List<RecyclerView.ViewHolder> queued = new ArrayList<>(pendingAdds);
      pendingAdds.clear();
      for (Object pendingHolder : queued) {
        super.animateAdd((RecyclerView.ViewHolder) pendingHolder);
      }
      super.runPendingAnimations();
      if (!pendingAddsWithDivider.isEmpty()) {
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAddsWithDivider);
        pendingAddsWithDivider.clear();
        for (Object added : adds) {
          RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) added;
          View itemView = holder.itemView;
          // Added before the animation starts, so isRunning reports true through the whole start
          // delay.
          activeAdds.add(holder);
          long startDelay = getMoveDuration();
          // Stagger each item's entrance by its adapter position.
          if (holder instanceof PredictionViewHolder) {
            // For example, with a move duration of 250 ms, the row at position 3 starts after 250
            // + 3 * 67 = 451 ms and then runs for 133 ms.
            startDelay += (long) (((PredictionViewHolder) holder).position * 67);
          }
          // The negative offset places the row above its slot; the animation brings it down to
          // zero.
          itemView.setTranslationY(-slideOffset);
          itemView.setAlpha(0.0F);
          ViewPropertyAnimator animation = itemView.animate();
          // Stops anything still running on this view's animator before the new settings take
          // effect.
          animation.cancel();
          animation.translationY(0.0F).alpha(1.0F).setDuration(133L)
              .setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
              .setStartDelay(startDelay);
          animation.setListener(new AddAnimatorListener(this, itemView, holder, animation)).start();
        }
      }
    } catch (Error | RuntimeException e) {
      ErrorReporter.report(e);
      throw e;
    }
  }
}
