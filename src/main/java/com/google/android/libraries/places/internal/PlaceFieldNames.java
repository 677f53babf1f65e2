/*
 * Turns a list of place fields into their enum constant names, in the same order, for usage
 * events.
 */
package com.google.android.libraries.places.internal;

import java.util.ArrayList;
import java.util.List;

/** Names of requested place fields, for usage events. */
final class PlaceFieldNames {
  private PlaceFieldNames() {}

  /**
   * Gives names such as LAT_LNG, not the web-service strings; a null list throws
   * NullPointerException.
   */
  static List<String> of(List<PlaceData.PlaceTypeInfo> fields) {
    List<String> names = new ArrayList<>();
    for (PlaceData.PlaceTypeInfo field : fields) {
      names.add(field.name());
    }
    return names;
  }
}
