/*
 * Read-only view of one prediction: three text forms, each styled with a caller-given
 * CharacterStyle, plus a place id and a list of integer types.
 */
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

import java.util.List;

/** A place prediction for a query. */
public interface AutocompletePrediction {
  CharSequence getFullText(CharacterStyle matchStyle);

  CharSequence getPrimaryText(CharacterStyle matchStyle);

  CharSequence getSecondaryText(CharacterStyle matchStyle);

  String getPlaceId();

  List<Integer> getPlaceTypes();
}
