/*
 * Fluent builder contract whose build step yields PlaceDetailsParams. The query and place-type
 * setters are package-private.
 */
package com.google.android.libraries.places.internal;

import java.util.List;

/** Builder for a {@link PlaceDetailsParams}. */
public abstract class AutocompleteRequestBuilderBase {

  public abstract AutocompleteRequestBuilderBase setLocation(com.google.android.gms.tasks.CancellationToken location);

  public abstract AutocompleteRequestBuilderBase setRestriction(LocationRestriction restriction);

  abstract AutocompleteRequestBuilderBase setQuery(String query);

  abstract AutocompleteRequestBuilderBase setPlaceTypes(List<PlaceData.PlaceTypeInfo> placeTypes);

  public abstract PlaceDetailsParams build();
}
