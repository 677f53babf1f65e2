/*
 * Builds a new ClearcutLogger for the context under a fixed log source name, with null as the
 * third argument; nothing is cached between calls.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;

import com.google.android.gms.clearcut.ClearcutLogger;

/** Provides the usage-event logger. */
final class ClearcutLoggerFactory {
  private ClearcutLoggerFactory() {}

  static ClearcutLogger create(Context context) {
    return new ClearcutLogger(context, "PLACES_ANDROID_SDK", null);
  }
}
