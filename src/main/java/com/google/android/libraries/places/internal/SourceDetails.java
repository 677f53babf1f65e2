/*
 * Pairs the client that fetches predictions with the intent that opened the widget. The requested
 * place fields are read from the intent once, at construction. request reads mode, location bias,
 * restriction, type filter and country from the intent anew for every query.
 */
package com.google.android.libraries.places.internal;

import android.content.Intent;

import java.util.List;

/** Where the widget's predictions and places come from: its client and the settings of its intent. */
public final class SourceDetails {
  public final PlacesRequestHandler client;
  public final List<PlaceData.PlaceTypeInfo> placeFields;
  private final Intent intent;

  @SuppressWarnings("unchecked")
  SourceDetails(PlacesRequestHandler client, Intent intent) {
    this.client = client;
    this.intent = intent;
    placeFields = (List<PlaceData.PlaceTypeInfo>) intent.getSerializableExtra("place_fields");
  }

  AutocompleteRequest request(String query) {
    // An extra missing from the intent is passed on as null.
    return new AutocompleteRequestStarter().start(query)
        .setMode((SearchMode) intent.getParcelableExtra("mode"))
        .setOptions((PredictionOptions) intent.getParcelableExtra("location_bias"))
        .setRestriction((LocationRestriction) intent.getParcelableExtra("location_restriction"))
        .setFilterType((FilterType) intent.getSerializableExtra("types"))
        .setCountry(intent.getStringExtra("country"))
        .build();
  }
}
