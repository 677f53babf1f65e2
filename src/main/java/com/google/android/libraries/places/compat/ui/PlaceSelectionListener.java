package com.google.android.libraries.places.compat.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;

/** Receives the place chosen in the autocomplete widget, or its error. */
public interface PlaceSelectionListener {
  void onPlaceSelected(Place place);

  void onError(Status status);
}
