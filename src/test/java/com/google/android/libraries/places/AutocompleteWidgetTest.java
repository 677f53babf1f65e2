package com.google.android.libraries.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteFragment;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import library.Backend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AutocompleteWidgetTest {
  @Rule public Backend backend = new Backend();
  private final Object[] got = new Object[1];

  @After
  public void tearDown() {
    System.clearProperty("places.url");
  }

  /** Opens the widget from the fragment, types the query and picks the first prediction. */
  private Activity chooseFirst(String query, boolean serverDown) {
    System.setProperty("places.url", backend.server.url() + "maps/api/place/");
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    PlaceAutocompleteFragment fragment = new PlaceAutocompleteFragment();
    host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    fragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
      @Override public void onPlaceSelected(Place place) { got[0] = place; }
      @Override public void onError(Status status) { got[0] = status; }
    });
    fragment.getView().performClick();
    ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    AutocompleteActivity widget = Robolectric.buildActivity(AutocompleteActivity.class, started.intent).setup().get();
    ViewGroup root = (ViewGroup) widget.findViewById(android.R.id.content);
    ViewGroup content = (ViewGroup) root.getChildAt(0);
    ((EditText) content.getChildAt(0)).setText(query);
    RecyclerView list = (RecyclerView) content.getChildAt(1);
    Backend.waitUntil(() -> list.getChildCount() > 0);
    if (serverDown) backend.server.stop();
    list.getChildAt(0).performClick();
    Backend.waitUntil(widget::isFinishing);
    shadowOf(host).receiveResult(started.intent, shadowOf(widget).getResultCode(), shadowOf(widget).getResultIntent());
    return host;
  }

  @Test
  public void choosingAPredictionGivesThePlace() {
    chooseFirst("masp", false);
    Place place = (Place) got[0];
    assertEquals("p-masp", place.getId());
    assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP, Brasil", (String) place.getAddress());
    assertEquals(-23.5614, place.getLatLng().latitude, 1e-6);
  }

  @Test
  public void anErrorReachesOnError() {
    chooseFirst("masp", true);
    assertEquals(7, ((Status) got[0]).getStatusCode());
  }
}
