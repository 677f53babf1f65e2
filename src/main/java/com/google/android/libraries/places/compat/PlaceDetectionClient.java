/*
 * Finds the places the device is likely at, using a handler from the same PlacesRequestHandler
 * factory as GeoDataClient, and returns them as a PlaceLikelihoodBuffer. getCurrentPlace asks for
 * every place field except phone number and website. It converts each returned entry into a
 * PlaceLikelihood, keeps those the PlaceFilter accepts, and merges their attributions into the
 * buffer's extras bundle. Errors become status 16 on cancellation, a rethrown ApiException with a
 * mapped code, or status 13. reportDeviceAtPlace is a no-op stub.
 */
package com.google.android.libraries.places.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.internal.CollectionUtil;
import com.google.android.libraries.places.internal.LikelihoodEntry;
import com.google.android.libraries.places.internal.PlaceConverters;
import com.google.android.libraries.places.internal.PlaceData;
import com.google.android.libraries.places.internal.PlaceImpl;
import com.google.android.libraries.places.internal.PlaceLikelihoodImpl;
import com.google.android.libraries.places.internal.PlaceTypeList;
import com.google.android.libraries.places.internal.PlaceTypes;
import com.google.android.libraries.places.internal.PlacesClientFactory;
import com.google.android.libraries.places.internal.PlacesRequestHandler;
import com.google.android.libraries.places.internal.PlacesUtils;
import com.google.android.libraries.places.internal.ListResult;
import com.google.android.libraries.places.internal.ResultList;
import com.google.android.libraries.places.internal.ClientComponentBuilder;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlaceDetectionClient {
  /**
   * Handler for current-place requests, created once in the private constructor.
   */
  public final PlacesRequestHandler placesClient;

  private PlaceDetectionClient(Context context) {
    placesClient = PlacesClientFactory.create(context);
  }

  PlaceDetectionClient(Activity activity, PlacesOptions options) {
    this(activity);
  }

  PlaceDetectionClient(Context context, PlacesOptions options) {
    this(context);
  }

  /**
   * Gets a list of likely places where the device is currently located.
   *
   * @param filter a filter used to return places that match certain criteria. If null, all places
   *     are included.
   */
  @SuppressLint("MissingPermission")
  public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(PlaceFilter filter) {
    // Requests all fields except the phone number and the website.
    List<PlaceData.PlaceTypeInfo> placeTypeInfos = PlaceTypes.allTypes();

    // Both removals are made on the list returned by PlaceTypes.allTypes(), before it is copied
    // into the immutable field list.
    placeTypeInfos.remove(PlaceData.PlaceTypeInfo.PHONE_NUMBER);
    placeTypeInfos.remove(PlaceData.PlaceTypeInfo.WEBSITE_URI);

    ImmutableList<PlaceData.PlaceTypeInfo> placeTypeFields =
        ImmutableList.copyOf(placeTypeInfos);

    PlaceTypeList placeRequest =
        PlaceTypeList.builder().setPlaceTypes(placeTypeFields).build();
    // A null filter is replaced by a default PlaceFilter, and its matches method decides which
    // entries are kept.
    if (filter == null) {
      filter = new PlaceFilter();
    }
    // The lambda below can capture only an effectively final variable, and filter may be
    // reassigned above.
    PlaceFilter finalFilter = filter;

    return placesClient
        .fetchCurrentPlace(placeRequest)
        .continueWith(
            task -> {
              List<PlaceLikelihood> likelihoods = new ArrayList<>();
              Bundle bundle = null;
              int statusCode = 0;
              if (task.isSuccessful() && task.getResult() != null) {
                ResultList compat = task.getResult();
                Set<CharSequence> messages = new LinkedHashSet<>();
                for (LikelihoodEntry prediction : compat.getResults()) {
                  PlaceData protoPlace = prediction.getPlaceData();
                  // Entries without place data are skipped before conversion.
                  if (protoPlace == null) {
                    continue;
                  }
                  Place place =
                      prediction != null
                          ? PlaceImpl.fromProto(null, prediction.getPlaceData())
                          : null;
                  PlaceLikelihoodImpl likelihood =
                      place != null
                          ? new PlaceLikelihoodImpl(
                              place,
                              PlaceConverters.nullableDoubleToFloat(prediction.getLikelihood()))
                          : null;

                  // Only entries the filter accepts are added, and only their attributions are
                  // collected, so a filtered-out place adds no attribution text.
                  if (likelihood != null && finalFilter.matches(likelihood.getPlace())) {
                    likelihoods.add(likelihood);

                    CollectionUtil.addToSet(messages, protoPlace.getAttributions());
                  }
                }

                // An empty joined string leaves the bundle null, so the buffer's attributions are
                // null.
                String attributions = PlacesUtils.joinNames(messages);
                if (!TextUtils.isEmpty(attributions)) {
                  bundle = new Bundle();
                  PlaceLikelihoodBuffer.writeAttributionsToBundle(bundle, attributions);
                }
              } else if (task.isCanceled()) {
                statusCode = 16;
              } else if (task.getException() != null
                  && task.getException() instanceof ApiException) {
                // Unlike GeoDataClient, every ApiException is rethrown here, with its code mapped
                // by mapErrorCode and its message kept; the returned task then fails.
                ApiException apiException = (ApiException) task.getException();
                int clientException =
                    ClientComponentBuilder.mapErrorCode(apiException.getStatusCode());
                throw new ApiException(
                    new Status(clientException, apiException.getStatusMessage()));
              } else {
                // Failures without an ApiException, and a successful task with a null result, end
                // here with an empty list.
                statusCode = 13;
              }
              PlaceLikelihoodBuffer buffer =
                  new PlaceLikelihoodBuffer(
                      new ListResult(likelihoods, bundle, statusCode));
              return new PlaceLikelihoodBufferResponse(buffer);
            });
  }

  /** No longer supported: does nothing and returns a task with a null result. */
  @Deprecated
  public Task<Void> reportDeviceAtPlace(PlaceReport placeReport) {
    return Tasks.forResult((Void) null);
  }
}
