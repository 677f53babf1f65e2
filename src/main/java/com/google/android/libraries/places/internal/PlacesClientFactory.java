/*
 * Keeps one PlacesRequestHandler for the current application context. The handler is built through
 * the client component with the default locale and a client profile marked as programmatic API.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/** Gives the {@link PlacesRequestHandler} of the programmatic API, one per application. */
public final class PlacesClientFactory {
  private static PlacesRequestHandler instance;
  private static Context application;

  private PlacesClientFactory() {}

  public static synchronized PlacesRequestHandler create(Context context) {
    // A new handler is built when none exists or when the application context differs from the
    // stored one; synchronized stops two callers from building at the same time.
    if (instance == null || application != context.getApplicationContext()) {
      application = context.getApplicationContext();
      int versionCode;
      try {
        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        // If the PackageManager cannot find the package, version 0 is used instead of failing.
        versionCode = 0;
      }
      // The caller's context goes to the component builder, while only its application context is
      // stored for the comparison above.
      instance = new ClientComponentBuilder().context(context).provider(Locale::getDefault)
          .module(ClientProfile.create(context.getPackageName(), versionCode, ClientProfile.RequestSource.PROGRAMMATIC_API))
          .build().placesRequestHandler();
    }
    return instance;
  }
}
