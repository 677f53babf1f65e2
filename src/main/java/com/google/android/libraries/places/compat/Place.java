/*
 * Read-only interface for a place's id, types, address, locale, name, position, viewport, website,
 * phone, rating, price level and attributions, plus int TYPE_* constants. The constants are sparse
 * (0, 2, 8 up to 1021), so they cannot serve as array indexes or ordinals.
 */
package com.google.android.libraries.places.compat;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

/** A physical place. TYPE_* values are the published compat place type numbers. */
public interface Place {
  int TYPE_OTHER = 0;
  int TYPE_AIRPORT = 2;
  int TYPE_BANK = 8;
  int TYPE_BUS_STATION = 12;
  int TYPE_CAFE = 15;
  int TYPE_ESTABLISHMENT = 34;
  int TYPE_HOSPITAL = 50;
  int TYPE_PARK = 69;
  int TYPE_RESTAURANT = 79;
  int TYPE_SHOPPING_MALL = 84;
  int TYPE_STADIUM = 85;
  int TYPE_UNIVERSITY = 94;
  int TYPE_GEOCODE = 1007;
  int TYPE_LOCALITY = 1009;
  int TYPE_POINT_OF_INTEREST = 1013;
  int TYPE_ROUTE = 1020;
  int TYPE_STREET_ADDRESS = 1021;

  /**
   * Source-retained marker for ints meant to hold one of the TYPE_* constants; nothing enforces it
   * at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface PlaceType {}

  String getId();

  List<Integer> getPlaceTypes();

  CharSequence getAddress();

  Locale getLocale();

  CharSequence getName();

  LatLng getLatLng();

  LatLngBounds getViewport();

  Uri getWebsiteUri();

  CharSequence getPhoneNumber();

  float getRating();

  int getPriceLevel();

  CharSequence getAttributions();
}
