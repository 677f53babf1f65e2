/*
 * Each constructor call turns the context into an application context and builds a web client from
 * credentials, converters and a response handler over a request queue. It also builds a task
 * manager over the location client and a usage logger tagged with the client profile and locale
 * provider. These are combined, with a Wi-Fi scanner and a clock, into the single request handler
 * it exposes.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.DefaultClock;

/** Wires the providers of the Places client into one {@link PlacesRequestHandler}. */
public final class ClientComponent {
  private final PlacesRequestHandler placesRequestHandler;

  ClientComponent(Context context, LocaleProvider localeProvider, ClientProfile clientProfile, byte unused) {
    // Every provider below gets this derived context, not the context passed in.
    Context app = ContextProvider.provideApplicationContext(context);
    PlacesWebClient client = PlacesUtils.newWebClient(new CredentialsHelper(Glide.with(app)), new RequestConverter(app, localeProvider), new ResponseConverter(),
        CredentialsHelper.createResponseHandler(ClientComponentBuilder.provideRequestQueue(app), new JsonParser()));
    TaskManager taskManager = new TaskManager(PlaceClient.provideLocationClient(app), new PlaceClient(new PlacesUtils()));
    UsageLogger metrics = JsonRequestClient.newUsageLogger(UsageLogger.clearcutLogger(app), clientProfile, localeProvider);
    // The same DefaultClock instance goes to the scanner and the handler, so both read one time
    // source.
    placesRequestHandler = PhotoResultBuilder.newRequestHandler(client, taskManager, new WifiScanner(app, DefaultClock.getInstance()), metrics, DefaultClock.getInstance());
  }

  public PlacesRequestHandler placesRequestHandler() {
    return placesRequestHandler;
  }
}
