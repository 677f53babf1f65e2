package com.google.android.libraries.places.internal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/** The autocomplete widget's component: a client for the widget and its list adapter. */
public final class hf {
  private final AppCompatActivity a;

  hf(AppCompatActivity activity, Bundle savedInstanceState, byte unused) {
    this.a = activity;
  }

  public static hg a() {
    return new hg((byte) 0);
  }

  public PredictionAdapter a(PredictionAdapter.Listener listener) {
    int versionCode;
    try {
      versionCode = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }
    PlacesRequestHandler client = new ClientComponentBuilder().context(a).provider(Locale::getDefault)
        .module(ClientProfile.create(a.getPackageName(), versionCode, ClientProfile.RequestSource.AUTOCOMPLETE_WIDGET))
        .build().placesRequestHandler();
    return new PredictionAdapter(new SourceDetails(client, a.getIntent()), listener);
  }
}
