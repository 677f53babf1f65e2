/*
 * A place-details request that holds a place id, the wanted fields, a cancellation token and a
 * session token. Its nested Builder reuses the autocomplete builder's setters: setQuery stores the
 * place id and setPlaceTypes stores the field list. create() chains those two calls and builds the
 * request.
 */
package com.google.android.libraries.places.internal;

import java.util.List;

/** A request for the details of one place, limited to the given fields. */
public final class PlaceDetailsParams implements PlacesRequest {
  String placeId;
  List<PlaceData.PlaceTypeInfo> placeFields;
  /**
   * Returned by getLocation, which is how PlacesRequest exposes the cancellation token.
   */
  com.google.android.gms.tasks.CancellationToken token;
  /**
   * Nothing in this class assigns it, so getSessionToken returns null unless other code sets the
   * field.
   */
  String sessionToken;

  public static PlaceDetailsParams create(String placeId, List<PlaceData.PlaceTypeInfo> fields) {
    return new Builder().setQuery(placeId).setPlaceTypes(fields).build();
  }

  public String getPlaceId() { return placeId; }
  public List<PlaceData.PlaceTypeInfo> getPlaceFields() { return placeFields; }
  public String getSessionToken() { return sessionToken; }

  @Override
  public com.google.android.gms.tasks.CancellationToken getLocation() {
    return token;
  }

  static final class Builder extends AutocompleteRequestBuilderBase {
    private final PlaceDetailsParams params = new PlaceDetailsParams();

    @Override
    public Builder setLocation(com.google.android.gms.tasks.CancellationToken location) {
      params.token = location;
      return this;
    }

    /**
     * A details request does not use a location restriction, so the argument is dropped.
     */
    @Override
    public Builder setRestriction(LocationRestriction restriction) {
      return this;
    }

    @Override
    Builder setQuery(String query) {
      params.placeId = query;
      return this;
    }

    @Override
    Builder setPlaceTypes(List<PlaceData.PlaceTypeInfo> placeTypes) {
      params.placeFields = placeTypes;
      return this;
    }

    /**
     * Returns the one params object the builder has been filling, not a copy, so later setter
     * calls still change it.
     */
    @Override
    public PlaceDetailsParams build() {
      return params;
    }
  }
}
