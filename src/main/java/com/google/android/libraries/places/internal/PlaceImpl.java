package com.google.android.libraries.places.internal;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.Place;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Implementation of the {@link Place} interface. */
public final class PlaceImpl implements Place {

  private final String placeId;
  private final List<Integer> placeTypes;
  private final CharSequence name;
  private final CharSequence address;
  private final CharSequence phoneNumber;
  private final Uri websiteUri;
  private final float rating;
  private final int priceLevel;
  private final CharSequence attributions;
  private final LatLng latLng;
  private final LatLngBounds viewport;
  private Locale locale;

  /**
   * Creates a place with the given values and the current default locale. A null list of place
   * types is stored as an empty list.
   */
  public PlaceImpl(
      String placeId,
      List<Integer> placeTypes,
      CharSequence name,
      CharSequence address,
      CharSequence phoneNumber,
      CharSequence attributions,
      LatLng latLng,
      LatLngBounds viewport,
      Uri websiteUri,
      float rating,
      int priceLevel) {
    this.placeId = placeId;
    // Wraps without copying, so later changes to the caller's list show through this read-only
    // view.
    this.placeTypes =
        (placeTypes != null) ? Collections.unmodifiableList(placeTypes) : Collections.emptyList();
    this.name = name;
    this.address = address;
    this.phoneNumber = phoneNumber;
    this.attributions = attributions;
    this.latLng = latLng;
    this.viewport = viewport;
    this.websiteUri = websiteUri;
    this.rating = rating;
    this.priceLevel = priceLevel;
    // Captured once here, so later changes to the default locale do not affect this place's
    // equality or hash.
    this.locale = Locale.getDefault();
  }

  /**
   * Creates a {@link Place} from another {@link Place}.
   *
   * @return the created {@link Place}, or null if the given place is null.
   */
  public static Place fromGmsPlace(Place gmsPlace) {
    // A null input yields null rather than an empty place.
    if (gmsPlace == null) {
      return null;
    }

    return new PredictionBuilder()
        .setPrimaryText(gmsPlace.getAddress())
        .setTypesText(gmsPlace.getAttributions())
        .setPlaceId(gmsPlace.getId())
        .setLocation(gmsPlace.getLatLng())
        .setViewport(gmsPlace.getViewport())
        .setSecondaryText(gmsPlace.getPhoneNumber())
        .setUri(gmsPlace.getWebsiteUri())
        .setMatchedRanges(gmsPlace.getPlaceTypes())
        .setRelevance(gmsPlace.getRating())
        .setPosition(gmsPlace.getPriceLevel())
        .setDescription(gmsPlace.getName())
        .build();
  }

  /**
   * Creates a {@link Place} from a {@link PlaceData} object and a place ID. If the given place ID
   * is null, the place ID from the {@code PlaceData} object is used.
   *
   * @param placeId the place ID.
   * @param placeData the {@link PlaceData} object.
   * @return The {@link Place} created from {@link PlaceData}, or null if it is null.
   */
  public static Place fromProto(String placeId, PlaceData placeData) {
    // A null placeData yields null whatever placeId is given.
    if (placeData == null) {
      return null;
    }
    // A non-null placeId argument wins over placeData's own. Missing secondary text becomes empty,
    // missing relevance or position becomes -1, and a null type list stays null.
    return new PredictionBuilder()
        .setPrimaryText(placeData.getPrimaryText())
        .setTypes(placeData.getAttributions())
        .setPlaceId(placeId == null ? placeData.getPlaceId() : placeId)
        .setLocation(placeData.getLocation())
        .setDescription((CharSequence) placeData.getDescription())
        .setSecondaryText(PlaceConverters.nullToEmpty(placeData.getSecondaryText()))
        .setRelevance(PlaceConverters.nullableDoubleToFloat(placeData.getRelevance()))
        .setPosition(PlaceConverters.nullableIntegerToInt(placeData.getPosition()))
        .setMatchedRanges(PlaceConverters.toPlaceTypeValues(placeData.getTypes()))
        .setUri(placeData.getUri())
        .setViewport(placeData.getViewport())
        .build();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof PlaceImpl)) {
      return false;
    }

    PlaceImpl that = (PlaceImpl) o;
    // Identity is placeId plus locale only: name, address and the other fields are ignored, and
    // placeId must be non-null.
    return this.placeId.equals(that.placeId) && ContextProvider.equal(this.locale, that.locale);
  }

  /**
   * Returns this instance; no copy is taken.
   */
  public Object freeze() {
    return this;
  }

  @Override
  public CharSequence getAddress() {
    return address;
  }

  @Override
  public CharSequence getAttributions() {
    return attributions;
  }

  @Override
  public String getId() {
    return placeId;
  }

  @Override
  public LatLng getLatLng() {
    return latLng;
  }

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public CharSequence getName() {
    return name;
  }

  @Override
  public CharSequence getPhoneNumber() {
    return phoneNumber;
  }

  @Override
  @Place.PlaceType
  public List<Integer> getPlaceTypes() {
    return placeTypes;
  }

  @Override
  public int getPriceLevel() {
    return priceLevel;
  }

  @Override
  public float getRating() {
    return rating;
  }

  @Override
  public LatLngBounds getViewport() {
    return viewport;
  }

  @Override
  public Uri getWebsiteUri() {
    return websiteUri;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares, so equal places always share a hash.
    return Arrays.hashCode(new Object[] {placeId, locale});
  }

  public boolean isDataValid() {
    return true;
  }
}
