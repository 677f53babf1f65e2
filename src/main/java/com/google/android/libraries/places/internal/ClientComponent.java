package com.google.android.libraries.places.internal;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.DefaultClock;

/** Wires the providers of the Places client into one {@link PlacesRequestHandler}. */
public final class ClientComponent {
  private final PlacesRequestHandler placesRequestHandler;

  ClientComponent(Context context, LocaleProvider localeProvider, ClientProfile clientProfile, byte unused) {
    Context app = ContextProvider.provideApplicationContext(context);
    ew client = PlacesUtils.a(new CredentialsHelper(Glide.with(app)), new gk(app, localeProvider), new fa(),
        CredentialsHelper.createResponseHandler(ClientComponentBuilder.provideRequestQueue(app), new JsonParser()));
    TaskManager taskManager = new TaskManager(PlaceClient.provideLocationClient(app), new PlaceClient(new PlacesUtils()));
    gz metrics = JsonRequestClient.newRequestHandler(gz.a(app), clientProfile, localeProvider);
    placesRequestHandler = ha.a(client, taskManager, new k(app, DefaultClock.getInstance()), metrics, DefaultClock.getInstance());
  }

  public PlacesRequestHandler placesRequestHandler() {
    return placesRequestHandler;
  }
}
