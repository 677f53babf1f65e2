package com.google.android.libraries.places.internal;

/** Who calls the Places client: package, version and request source. */
public abstract class ClientProfile {
  /** The ordinal is logged. */
  public enum RequestSource {
    PROGRAMMATIC_API, AUTOCOMPLETE_WIDGET
  }

  public static ClientProfile create(String packageName, int versionCode, RequestSource requestSource) {
    return new AutoValueClientProfile(packageName, versionCode, requestSource);
  }

  public abstract String getPackageName();

  public abstract int getVersionCode();

  public abstract RequestSource getRequestSource();
}
