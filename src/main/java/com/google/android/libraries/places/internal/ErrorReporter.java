package com.google.android.libraries.places.internal;

import android.util.Log;

/** Reports an error thrown inside the library before it is rethrown. */
public final class ErrorReporter {
  private ErrorReporter() {}

  public static void report(Throwable t) {
    Log.e("Places", "Error in Places library", t);
  }
}
