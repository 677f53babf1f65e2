package com.google.android.libraries.places.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Place field lists. */
public final class PlaceTypes {
  private PlaceTypes() {}

  /** Every place field, in a new list that callers may change. */
  public static List<PlaceData.PlaceTypeInfo> allTypes() {
    return new ArrayList<>(Arrays.asList(PlaceData.PlaceTypeInfo.values()));
  }
}
