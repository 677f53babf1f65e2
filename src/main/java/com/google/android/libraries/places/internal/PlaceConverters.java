package com.google.android.libraries.places.internal;

import android.util.Log;

import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Utility class for converting between the new client's place data and compat API values. */
public final class PlaceConverters {

  private static final String TAG = "PlaceConverters";

  private PlaceConverters() {}

  /** Convert a {@link Double} to a float. A null value is treated as negative one. */
  public static float nullableDoubleToFloat(Double d) {
    // A missing value becomes -1, so it cannot be told apart from an actual -1.0.
    if (d == null) {
      return -1f;
    }

    return d.floatValue();
  }

  /** Convert an {@link Integer} to an int. A null value is treated as negative one. */
  public static int nullableIntegerToInt(Integer value) {
    // A missing value becomes -1, so it cannot be told apart from an actual -1.
    if (value == null) {
      return -1;
    }

    return value;
  }

  /** Convert a type filter integer to a {@link FilterType}, or null if it has no equivalent. */
  public static FilterType typeFilterToFilterType(@AutocompleteFilter.TypeFilter int typeFilter) {
    // Any type filter code not listed here maps to null.
    switch (typeFilter) {
      case 2:
        return FilterType.ADDRESS;
      case 5:
        return FilterType.CITIES;
      case 34:
        return FilterType.ESTABLISHMENT;
      case 1007:
        return FilterType.GEOCODE;
      case 4:
        return FilterType.REGIONS;
      default:
        return null;
    }
  }

  /**
   * Convert a PlaceType object to an Integer. Returns null if the parameter could not be converted.
   */
  private static Integer toPlaceTypeValue(final PlaceData.PlaceType placeType) {
    // Looks up the Place constant named TYPE_ plus the enum name, so the two naming schemes must
    // stay aligned.
    try {
      PlaceImpl place = new PredictionBuilder().build();
      String fieldName = "TYPE_" + placeType.name();
      Field f = Place.class.getField(fieldName);
      f.setAccessible(true);
      // Place is an interface, so its fields are static and get ignores the place instance.
      return (Integer) f.get(place);
    } catch (NoSuchFieldException e) {
      Log.e(
          TAG,
          "Unable to convert new client's Place.Type: " + placeType,
          e);
      return null;
    } catch (SecurityException e) {
      Log.e(
          TAG,
          "Unable to convert new client's Place.Type: " + placeType,
          e);
      return null;
    } catch (IllegalAccessException e) {
      Log.e(
          TAG,
          "Unable to convert new client's Place.Type: " + placeType,
          e);
      return null;
    } catch (ClassCastException cce) {
      Log.e(
          TAG,
          "Unable to convert new client's Place.Type: " + placeType,
          cce);
      return null;
    } catch (NullPointerException npe) {
      Log.e(
          TAG,
          "Unable to convert new client's Place.Type: " + placeType,
          npe);
      return null;
    }
  }

  /** Converts a string that may be null to an empty string. */
  public static String nullToEmpty(String str) {
    return str == null ? "" : str;
  }

  /**
   * Convert a list of {@link PlaceData.PlaceType} enums to a list of compat Place.Type integers.
   *
   * <p>Types without a compat equivalent are skipped. If none of a non-empty list could be
   * converted, the result holds the single value 0.
   *
   * <p>{@code null} will be returned if the input list is null.
   */
  public static List<Integer> toPlaceTypeValues(
      List<PlaceData.PlaceType> placeTypes) {
    if (placeTypes == null) {
      return null;
    }

    List<Integer> placeTypeValues = new ArrayList<>();
    for (PlaceData.PlaceType placeType : placeTypes) {
      Integer placeTypeValue = toPlaceTypeValue(placeType);
      if (placeTypeValue != null) {
        placeTypeValues.add(placeTypeValue);
      }
    }

    // Keeps a non-empty input from becoming an empty list; for example, two unconvertible types
    // give [0].
    if (placeTypeValues.isEmpty() && !placeTypes.isEmpty()) {
      // None of the given types could be converted.
      placeTypeValues.add(0);
    }

    return placeTypeValues;
  }
}
