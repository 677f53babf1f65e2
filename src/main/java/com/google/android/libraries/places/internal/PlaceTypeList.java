/*
 * Request model carrying a list of place types. The static builder returns an anonymous builder
 * whose build method creates an anonymous list instance. The built instance always reports a null
 * location.
 */
package com.google.android.libraries.places.internal;

import java.util.List;

/** Model of a list of {@link PlaceData.PlaceTypeInfo}s and a location. */
public abstract class PlaceTypeList implements PlacesRequest {

  /**
   * Location comes from PlacesRequest and is paired with the place types below.
   */
  @Override
  public abstract com.google.android.gms.tasks.CancellationToken getLocation();

  public abstract List<PlaceData.PlaceTypeInfo> getPlaceTypes();

  /**
   * The builder keeps only the most recently set list, and build can be called more than once.
   */
  public static PlaceTypeListBuilder builder() {
    return new PlaceTypeListBuilder() {
      private List<PlaceData.PlaceTypeInfo> types;

      @Override
      public PlaceTypeListBuilder setPlaceTypes(List<PlaceData.PlaceTypeInfo> placeTypes) {
        types = placeTypes;
        return this;
      }

      @Override
      public PlaceTypeList build() {
        // Copying the field to a local pins the list reference at build time. A later
        // setPlaceTypes on the same builder does not affect objects already built. The list itself
        // is shared, not copied.
        List<PlaceData.PlaceTypeInfo> placeTypes = types;
        return new PlaceTypeList() {
          @Override
          public com.google.android.gms.tasks.CancellationToken getLocation() {
            // No location is ever supplied by this builder.
            return null;
          }

          @Override
          public List<PlaceData.PlaceTypeInfo> getPlaceTypes() {
            return placeTypes;
          }
        };
      }
    };
  }
}
