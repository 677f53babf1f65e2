/*
 * Keeps the widget's activity. Each predictionAdapter call builds a fresh Places client tagged as
 * the autocomplete widget, with the app's package name and version code. It then wraps that
 * client, with the activity's intent, in a PredictionAdapter. The saved-state and byte constructor
 * arguments are accepted but not stored.
 */
package com.google.android.libraries.places.internal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/** The autocomplete widget's component: a client for the widget and its list adapter. */
public final class AutocompleteComponent {
  private final AppCompatActivity activity;

  AutocompleteComponent(AppCompatActivity activity, Bundle savedInstanceState, byte unused) {
    this.activity = activity;
  }

  public static AutocompleteComponentBuilder builder() {
    return new AutocompleteComponentBuilder((byte) 0);
  }

  public PredictionAdapter predictionAdapter(PredictionAdapter.Listener listener) {
    int versionCode;
    try {
      // Looks up the app's own package. If NameNotFoundException is still thrown, the version is
      // reported as 0 rather than failing.
      versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }
    // A method reference is passed, not a Locale, so the default locale is read whenever the
    // provider is called, not fixed here.
    PlacesRequestHandler client = new ClientComponentBuilder().context(activity).provider(Locale::getDefault)
        .module(ClientProfile.create(activity.getPackageName(), versionCode, ClientProfile.RequestSource.AUTOCOMPLETE_WIDGET))
        .build().placesRequestHandler();
    // Each call builds a separate client and adapter; nothing is cached between calls.
    return new PredictionAdapter(new SourceDetails(client, activity.getIntent()), listener);
  }
}
