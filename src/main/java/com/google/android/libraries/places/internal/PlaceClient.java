/*
 * Runs per-task timeouts on dedicated HandlerThreads. scheduleTimeout starts a thread, records it
 * in timeoutThreads and posts a delayed failure. cancelTimeout removes that thread and quits it,
 * which drops the pending failure. The class also has static helpers for reading a Parcel list and
 * for a non-null location client.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaceClient implements javax.inject.Provider {

  public final PlacesUtils threadFactory;
  public final Map<com.google.android.gms.tasks.TaskCompletionSource<?>, HandlerThread> timeoutThreads;

  public PlaceClient(PlacesUtils placesUtils) {
    this.threadFactory = placesUtils;
    this.timeoutThreads = new HashMap<>();
  }

  public static <T> com.google.common.collect.ImmutableList<T> readImmutableList(Parcel parcel, Class<T> elementClass) {
    ArrayList list = new ArrayList<>();
    // The element class's loader is used to unmarshal the parcelled items before they are copied
    // into an immutable list.
    parcel.readList(list, elementClass.getClassLoader());
    return com.google.common.collect.ImmutableList.copyOf(list);
  }

  public static com.google.android.gms.location.FusedLocationProviderClient provideLocationClient(Context context) {
    return dagger.internal.Preconditions.checkNotNull(
        ContextHolder.getLocationClient(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public boolean cancelTimeout(com.google.android.gms.tasks.TaskCompletionSource<?> task) {
    // Removing the entry returns false for a task that has no recorded timeout.
    HandlerThread thread = timeoutThreads.remove(task);
    if (thread == null) {
      return false;
    }
    return thread.quit();
  }

  /** Fails the given task with status code 15 after the delay, unless a timeout is already set. */
  public boolean scheduleTimeout(com.google.android.gms.tasks.TaskCompletionSource<?> task, long delayMillis, String message) {
    // A task that already has a timeout is left as is, and false is returned.
    if (timeoutThreads.containsKey(task)) {
      return false;
    }
    HandlerThread thread = PlacesUtils.startHandlerThread("timeoutHandlerThread");
    timeoutThreads.put(task, thread);
    // trySetException has no effect if the task has already completed. The result is whether the
    // delayed failure was posted.
    return new Handler(thread.getLooper())
        .postDelayed(
            () -> task.trySetException(new com.google.android.gms.common.api.ApiException(new Status(CommonStatusCodes.TIMEOUT, message))),
            delayMillis);
  }

  @Override
  public Object get() {
    throw new NoSuchMethodError();
  }
}
