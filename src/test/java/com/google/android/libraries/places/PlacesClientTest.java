/*
 * Robolectric tests of the Places compatibility clients against the local test backend:
 * autocomplete, lookup by id, photos, current place and two deprecated calls. Setup points the
 * "places.url" property at the backend's place API path before the geo data client is created.
 * Each call's Task is awaited while the main looper runs.
 */
package com.google.android.libraries.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.PlaceLikelihoodBufferResponse;
import com.google.android.libraries.places.compat.PlacePhotoMetadata;
import com.google.android.libraries.places.compat.Places;

import library.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacesClientTest {
  @Rule public Backend backend = new Backend();
  private final Application app = RuntimeEnvironment.getApplication();
  private GeoDataClient geoData;

  @Before
  public void setUp() {
    System.setProperty("places.url", backend.server.url() + "maps/api/place/");
    geoData = Places.getGeoDataClient(app);
  }

  @After
  public void tearDown() {
    System.clearProperty("places.url");
  }

  /**
   * Blocks until the task completes by idling the main looper in a loop, failing after 15 seconds,
   * then returns the same task so calls can be chained.
   */
  private static <T> Task<T> done(Task<T> task) {
    Backend.waitUntil(task::isComplete);
    return task;
  }

  @Test
  public void autocompletePredictions() {
    AutocompletePredictionBufferResponse found = done(geoData.getAutocompletePredictions("masp", null, null)).getResult();
    assertEquals("p-masp", found.get(0).getPlaceId());
    // The primary text, rendered with a bold style, must carry a character span within its first
    // four characters, the length of the query "masp".
    assertTrue(((Spanned) found.get(0).getPrimaryText(new StyleSpan(Typeface.BOLD))).getSpans(0, 4, android.text.style.CharacterStyle.class).length > 0);
    // A query with no match yields an empty buffer rather than a failed task.
    assertEquals(0, done(geoData.getAutocompletePredictions("zzzz", null, null)).getResult().getCount());
  }

  @Test
  public void placesById() {
    PlaceBufferResponse places = done(geoData.getPlaceById("p-masp", "unknown")).getResult();
    assertEquals(1, places.getCount());
    assertEquals("MASP", places.get(0).getName());
    assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP, Brasil", places.get(0).getAddress());
    assertEquals(-23.5614, places.get(0).getLatLng().latitude, 1e-6);
    // Attributions are read from the buffer as a whole, not from the single place.
    assertEquals("Dados locais de teste", places.getAttributions());
  }

  @Test
  public void photoMetadataAndScaledPhoto() {
    PlacePhotoMetadata meta = done(geoData.getPlacePhotos("p-masp")).getResult().getPhotoMetadata().get(0);
    assertEquals(800, meta.getMaxWidth());
    // Scaling keeps the aspect ratio: fitting into a 200 by 200 box gives 200 wide and 150 tall,
    // which is a 4:3 picture.
    Bitmap bitmap = done(geoData.getScaledPhoto(meta, 200, 200)).getResult().getBitmap();
    assertEquals(200, bitmap.getWidth());
    assertEquals(150, bitmap.getHeight());
  }

  @Test
  public void currentPlace() {
    // Grants fine location, which getCurrentPlace requires, then feeds in a GPS fix stamped with
    // the current elapsed realtime.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(-23.5503);
    here.setLongitude(-46.6340);
    here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    PlaceLikelihoodBufferResponse likely = done(Places.getPlaceDetectionClient(app).getCurrentPlace(null)).getResult();
    assertEquals("Praça da Sé", likely.get(0).getPlace().getName());
    assertTrue(likely.get(0).getLikelihood() > 0.5f);
  }

  @Test
  public void deprecatedCalls() {
    Exception e = done(geoData.addPlace(null)).getException();
    // Both deprecated calls complete without throwing: one carries its failure in the Task's
    // exception, and the other succeeds with no result.
    assertEquals(13, ((ApiException) e).getStatusCode());
    assertNull(done(Places.getPlaceDetectionClient(app).reportDeviceAtPlace(null)).getResult());
  }
}
