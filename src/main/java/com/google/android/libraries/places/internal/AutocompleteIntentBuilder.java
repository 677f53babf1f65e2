/*
 * Collects the options for the Autocomplete screen as extras on an inherited intent, then has the
 * base class turn it into an Intent aimed at AutocompleteActivity. The constructor fills the
 * required extras, and each setter adds one more and returns the builder so calls can chain. build
 * must come last, since it reads the extras gathered up to that point.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** <code>Intent</code> builder for the prebuilt Autocomplete UI. */
public final class AutocompleteIntentBuilder
  extends PlacesIntentBuilder
{
  public AutocompleteIntentBuilder(SearchMode searchMode, List<PlaceData.PlaceTypeInfo> placeFields)
  {
    intent.putExtra("mode", (Parcelable) searchMode);
    intent.putExtra("origin", (Parcelable) Origin.INTENT);
    // The list is copied into a new ArrayList, so later changes to the caller's list don't reach
    // the intent; a null list throws here.
    intent.putExtra("place_fields", new ArrayList(placeFields));
  }
  
  public final Intent build(Context context)
  {
    try
    {
      return super.buildIntent(context, AutocompleteActivity.class);
    }
    catch (Error | RuntimeException e)
    {
      ErrorReporter.report(e);
      throw e;
    }
  }
  
  public final AutocompleteIntentBuilder setLocationBias(PredictionOptions locationBias)
  {
    putOptionalExtra("location_bias", locationBias);
    return this;
  }
  
  public final AutocompleteIntentBuilder setLocationRestriction(LocationRestriction locationRestriction)
  {
    putOptionalExtra("location_restriction", locationRestriction);
    return this;
  }
  
  public final AutocompleteIntentBuilder setTypes(FilterType typesFilter)
  {
    putOptionalExtra("types", (Serializable) typesFilter);
    return this;
  }
  
  public final AutocompleteIntentBuilder setOrigin(Origin origin)
  {
    // Replaces the default origin written by the constructor, since putExtra overwrites an
    // existing key.
    intent.putExtra("origin", (Parcelable) origin);
    return this;
  }
  
  public final AutocompleteIntentBuilder setInitialQuery(String initialQuery)
  {
    putOptionalExtra("initial_query", initialQuery);
    return this;
  }
  
  public final AutocompleteIntentBuilder setCountry(String country)
  {
    putOptionalExtra("country", country);
    return this;
  }
}
