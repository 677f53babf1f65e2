/*
 * Settles a shared TaskCompletionSource from Glide's callbacks. A failed load sets an ApiException
 * with an ERROR status. A loaded bitmap is turned by the RequestFactory into the task's result.
 * Both callbacks use the try-set methods, so whichever settles the task first wins and later calls
 * leave it unchanged.
 */
package com.google.android.libraries.places.internal;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Completes a photo task from Glide's result. */
final class PhotoRequestListener implements RequestListener<Bitmap> {
  private final TaskCompletionSource completionSource;
  private final RequestFactory requestFactory;

  PhotoRequestListener(TaskCompletionSource<?> completionSource, RequestFactory requestFactory) {
    this.completionSource = completionSource;
    this.requestFactory = requestFactory;
  }

  @Override
  public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
    // A null GlideException gives a status with a null message instead of throwing.
    completionSource.trySetException(new ApiException(new Status(CommonStatusCodes.ERROR, e == null ? null : e.getMessage())));
    // Returning false lets Glide go on to notify the target as usual.
    return false;
  }

  @Override
  public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
    completionSource.trySetResult(requestFactory.create(resource));
    return false;
  }
}
