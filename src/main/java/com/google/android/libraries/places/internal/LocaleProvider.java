package com.google.android.libraries.places.internal;

import java.util.Locale;

/** Provides the {@link Locale} to use. */
public interface LocaleProvider {
  /**
   * Implementations pick the locale; no fallback is defined at this level.
   */
  Locale getLocale();
}
