/*
 * Shows a plain TextView as a search box. A click starts the autocomplete activity in overlay mode
 * over all place types, biased to bounds if any were set. onActivityResult turns the returned
 * intent into a Place, or a translated error status, for the registered listener. The listener and
 * bias are plain fields read at result and click time, so setters called after the view exists
 * still take effect.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.internal.AutocompleteIntentBuilder;
import com.google.android.libraries.places.internal.BoundsRestriction;
import com.google.android.libraries.places.internal.ClientComponentBuilder;
import com.google.android.libraries.places.internal.PlaceImpl;
import com.google.android.libraries.places.internal.PlaceTypes;
import com.google.android.libraries.places.internal.PlacesRequestHandler;
import com.google.android.libraries.places.internal.SearchMode;

/** A search box that opens the autocomplete widget and hands the chosen place to its listener. */
public class PlaceAutocompleteFragment extends Fragment {
  /**
   * Lets onActivityResult recognise this fragment's own autocomplete result; results with any
   * other request code are ignored.
   */
  private static final int REQUEST_CODE = 30421;
  private PlaceSelectionListener listener;
  /**
   * Null means no bias. The field is read on each click, not when the view is created.
   */
  private LatLngBounds boundsBias;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TextView search = new TextView(getActivity());
    search.setHint(android.R.string.search_go);
    // The lambda reads boundsBias at click time, so a later setBoundsBias applies to the next
    // search; a null bias passes null to setLocationBias.
    search.setOnClickListener(v -> startActivityForResult(
        new AutocompleteIntentBuilder(SearchMode.OVERLAY, PlaceTypes.allTypes())
            .setLocationBias(boundsBias == null ? null : BoundsRestriction.fromBounds(boundsBias))
            .build(getActivity()), REQUEST_CODE));
    return search;
  }

  public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
    this.listener = listener;
  }

  public void setBoundsBias(LatLngBounds bounds) {
    this.boundsBias = bounds;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result that arrives while no listener is set is dropped, not kept for a later listener.
    if (requestCode != REQUEST_CODE || listener == null) {
      return;
    }
    if (resultCode == Activity.RESULT_OK) {
      // On success the place data read from the intent becomes a compat Place; null is passed as
      // fromProto's first argument.
      listener.onPlaceSelected(PlaceImpl.fromProto(null, PlacesRequestHandler.placeFromIntent(data)));
    } else if (resultCode == 2) {
      // Reached only for result code 2; the status read from the intent is translated before
      // onError. Any other non-OK code, such as RESULT_CANCELED, notifies neither method.
      listener.onError(ClientComponentBuilder.translateStatus(PlacesRequestHandler.statusFromIntent(data)));
    }
  }
}
