package com.google.android.libraries.places.internal;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Provides the Volley queue of the JSON requests. */
final class RequestQueueModule {
  private RequestQueueModule() {}

  static RequestQueue provideRequestQueue(Context context) {
    return Volley.newRequestQueue(context);
  }
}
