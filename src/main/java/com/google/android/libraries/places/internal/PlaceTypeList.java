package com.google.android.libraries.places.internal;

import java.util.List;

/** Model of a list of {@link PlaceData.PlaceTypeInfo}s and a location. */
public abstract class PlaceTypeList implements Locatable {

  /**
   * Location comes from Locatable and is paired with the place types below.
   */
  @Override
  public abstract com.google.android.gms.h.a_2 getLocation();

  public abstract List<PlaceData.PlaceTypeInfo> getPlaceTypes();
}
