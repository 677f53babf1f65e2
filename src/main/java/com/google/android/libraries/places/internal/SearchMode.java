package com.google.android.libraries.places.internal;

/** How the autocomplete widget is shown. */
public enum SearchMode {
  OVERLAY, FULLSCREEN
}
