/*
 * Collects the fields of one autocomplete prediction through chained setters and turns them into a
 * PlaceImpl with build. Fields left unset stay null, except position and relevance, which start at
 * -1. The builder keeps its values after build, so it can be adjusted and reused for another
 * instance.
 */
package com.google.android.libraries.places.internal;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class PredictionBuilder implements javax.inject.Provider {
  public List<Integer> matchedRanges;
  public String placeId;
  public float relevance;
  public Uri uri;
  public CharSequence description;
  public CharSequence primaryText;
  public CharSequence secondaryText;
  public CharSequence typesText;
  public LatLng location;
  public LatLngBounds viewport;
  public int position;

  public PredictionBuilder() {
    position = -1;
    relevance = -1.0F;
  }

  public PlaceImpl build() {
    // Lists and text are passed on as the same references given to the setters. Changing a list
    // after setting it changes what later builds receive.
    return new PlaceImpl(placeId, matchedRanges, description, primaryText, secondaryText,
        typesText, location, viewport, uri, relevance, position);
  }

  public PredictionBuilder setRelevance(float relevance) {
    this.relevance = relevance;
    return this;
  }

  public PredictionBuilder setPosition(int position) {
    this.position = position;
    return this;
  }

  public PredictionBuilder setUri(Uri uri) {
    this.uri = uri;
    return this;
  }

  public PredictionBuilder setLocation(LatLng location) {
    this.location = location;
    return this;
  }

  public PredictionBuilder setViewport(LatLngBounds viewport) {
    this.viewport = viewport;
    return this;
  }

  public PredictionBuilder setDescription(CharSequence description) {
    this.description = description;
    return this;
  }

  public PredictionBuilder setPlaceId(String placeId) {
    this.placeId = placeId;
    return this;
  }

  public PredictionBuilder setMatchedRanges(List<Integer> matchedRanges) {
    this.matchedRanges = matchedRanges;
    return this;
  }

  public PredictionBuilder setPrimaryText(CharSequence primaryText) {
    this.primaryText = primaryText;
    return this;
  }

  /**
   * setTypes and setTypesText write the same field, so whichever runs last decides the types text.
   */
  public PredictionBuilder setTypes(List<String> types) {
    typesText = PlacesUtils.joinNames(types);
    return this;
  }

  @Override
  public final Object get() {
    throw new NoSuchMethodError();
  }

  public PredictionBuilder setSecondaryText(CharSequence secondaryText) {
    this.secondaryText = secondaryText;
    return this;
  }

  public PredictionBuilder setTypesText(CharSequence typesText) {
    this.typesText = typesText;
    return this;
  }
}
