/*
 * Fluent builder contract: set the place types, then build a PlaceTypeList.
 */
package com.google.android.libraries.places.internal;

import java.util.List;

/** Builder for a {@link PlaceTypeList}. */
public abstract class PlaceTypeListBuilder {

  public abstract PlaceTypeListBuilder setPlaceTypes(List<PlaceData.PlaceTypeInfo> placeTypes);

  public abstract PlaceTypeList build();
}
