/*
 * Adapts requests for autocomplete predictions, place details, photo metadata and photos onto the
 * shared PlacesRequestHandler, and converts each returned task into the older buffer-and-status
 * response types. Each public request method builds a request object, calls placesClient, and
 * attaches a continueWith callback. That callback fills a ListResult with the converted items, an
 * optional attributions bundle, and a status code: 0 on success, 16 on cancellation (except in
 * getPlaceById), and 13 on other failures. Failures carrying an ApiException go through
 * throwCompatApiExceptionIfNecessary, which can throw a translated ApiException so that the
 * returned task fails instead of completing with a status. addPlace is a stub that always fails.
 */
package com.google.android.libraries.places.compat;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.internal.AutocompleteRequestBuilder;
import com.google.android.libraries.places.internal.AutocompleteRequestStarter;
import com.google.android.libraries.places.internal.AutocompletePredictionImpl;
import com.google.android.libraries.places.internal.BoundsRestriction;
import com.google.android.libraries.places.internal.CollectionUtil;
import com.google.android.libraries.places.internal.PlaceConverters;
import com.google.android.libraries.places.internal.PlaceData;
import com.google.android.libraries.places.internal.PlaceDetailsParams;
import com.google.android.libraries.places.internal.PlaceImpl;
import com.google.android.libraries.places.internal.PlaceResultHolder;
import com.google.android.libraries.places.internal.PlaceTypes;
import com.google.android.libraries.places.internal.PlacePhotoMetadataImpl;
import com.google.android.libraries.places.internal.PlacesClientFactory;
import com.google.android.libraries.places.internal.PlacesRequestHandler;
import com.google.android.libraries.places.internal.PlacesUtils;
import com.google.android.libraries.places.internal.PhotoMetadata;
import com.google.android.libraries.places.internal.PhotoRequest;
import com.google.android.libraries.places.internal.PhotoRequestBuilder;
import com.google.android.libraries.places.internal.PhotoRequestOptions;
import com.google.android.libraries.places.internal.PhotoResult;
import com.google.android.libraries.places.internal.Prediction;
import com.google.android.libraries.places.internal.PredictionList;
import com.google.android.libraries.places.internal.ClientComponentBuilder;
import com.google.android.libraries.places.internal.ListResult;
import com.google.common.collect.ImmutableList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeoDataClient {
  /**
   * Request handler from PlacesClientFactory; every request sent by this class goes through it,
   * and being final it is set once per instance.
   */
  public final PlacesRequestHandler placesClient;

  /**
   * Both package-private constructors delegate here, so the handler is created from the Activity
   * or Context alone.
   */
  private GeoDataClient(Context context) {
    placesClient = PlacesClientFactory.create(context);
  }

  GeoDataClient(Activity activity, PlacesOptions options) {
    this(activity);
  }

  GeoDataClient(Context context, PlacesOptions options) {
    this(context);
  }

  /**
   * Throws a translated {@link ApiException} if the task failed with an {@link ApiException} whose
   * status code is not one of the given codes.
   */
  private void throwCompatApiExceptionIfNecessary(Task<?> t, int... errorCodes)
      throws ApiException {
    // Tasks that did not fail, or that failed with anything other than an ApiException, pass
    // through; the caller then sets its own status code.
    if (!(t.getException() instanceof ApiException)) {
      return;
    }

    ApiException apiException = (ApiException) t.getException();
    // With no codes given, noneMatch on the empty array is true, so every ApiException is
    // rethrown. With (9013, 9012), an exception carrying 9012 is not thrown and the caller falls
    // back to status 13, while one carrying 7 is translated and thrown.
    if (Arrays.stream(errorCodes).noneMatch(errorCode -> apiException.getStatusCode() == errorCode)) {
      Status status =
          ClientComponentBuilder.translateStatus(
              new Status(apiException.getStatusCode(), apiException.getStatusMessage()));
      // Throwing inside a continueWith callback makes the returned task fail with this exception
      // instead of completing with a response.
      throw new ApiException(status);
    }
  }

  /** No longer supported: the returned task always fails with status code 13. */
  @Deprecated
  public Task<PlaceBufferResponse> addPlace(AddPlaceRequest request) {
    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR)));
  }

  /**
   * Returns place predictions.
   *
   * @param query the query text
   */
  public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
      String query,
      LatLngBounds bounds,
      @GeoDataClient.BoundsMode int mode,
          AutocompleteFilter filter) {
    // Null bounds leave the restriction null, and it is still handed to the builder below for BIAS
    // or STRICT mode.
    BoundsRestriction restriction = null;
    if (bounds != null) {
      restriction = BoundsRestriction.fromBounds(bounds);
    }

    AutocompleteRequestBuilder builder =
        new AutocompleteRequestStarter()
            .start(query);

    // BIAS passes the bounds through setOptions and STRICT passes them through setRestriction; any
    // other mode value sets neither, so the bounds are then ignored.
    if (mode == BoundsMode.BIAS) {
      builder.setOptions(restriction);
    } else if (mode == GeoDataClient.BoundsMode.STRICT) {
      builder.setRestriction(restriction);
    }

    // Without a filter, no country or filter type is set; the filter's type filter is mapped to
    // the request's filter type by PlaceConverters.
    if (filter != null) {
      builder
          .setCountry(filter.getCountry())
          .setFilterType(PlaceConverters.typeFilterToFilterType(filter.getTypeFilter()));
    }

    Task<PredictionList> task =
        placesClient
            .fetchAutocompletePredictions(
                builder.build());

    return task.continueWith(
            (t) -> {
              List<AutocompletePrediction> autocompletePredictions = new ArrayList<>();
              int statusCode = 0;
              // A successful task with a null result falls to the last branch with no exception,
              // so the response gets status 13 and an empty list.
              if (t.isSuccessful() && t.getResult() != null) {
                for (Prediction prediction : t.getResult().getPredictions()) {
                  AutocompletePredictionImpl name =
                      prediction == null ? null : new AutocompletePredictionImpl(prediction);
                  CollectionUtil.addToList(autocompletePredictions, name);
                }
              } else if (t.isCanceled()) {
                statusCode = 16;
              } else {
                // No codes are exempt here, so any ApiException fails the returned task; only
                // failures without an ApiException reach status 13.
                throwCompatApiExceptionIfNecessary(t);
                statusCode = 13;
              }
              AutocompletePredictionBuffer buffer =
                  new AutocompletePredictionBuffer(
                      new ListResult(autocompletePredictions, null, statusCode));
              return new AutocompletePredictionBufferResponse(buffer);
            });
  }

  /** @see #getAutocompletePredictions */
  public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
      String query, LatLngBounds bounds, AutocompleteFilter filter) {
    // Defaults to BIAS mode.
    return getAutocompletePredictions(query, bounds, BoundsMode.BIAS, filter);
  }

  /**
   * Returns the bitmap for a given photo metadata, scaled to the metadata's {@link
   * PlacePhotoMetadata#getMaxWidth()} and {@link PlacePhotoMetadata#getMaxHeight()}.
   *
   * @param photoMetadata the photo metadata instance.
   */
  public Task<PlacePhotoResponse> getPhoto(PlacePhotoMetadata photoMetadata) {
    // Asks for the photo at the metadata's own maximum size; getScaledPhoto still caps each side
    // at 512 pixels.
    return getScaledPhoto(
        photoMetadata, photoMetadata.getMaxWidth(), photoMetadata.getMaxHeight());
  }

  /**
   * Returns Place objects from a set of place IDs as a {@link Task}.
   *
   * @param placeIds list of all place IDs that will be used to return place details.
   */
  public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
    // Every field type is requested for each place, and this one copy is shared by all the per-ID
    // requests.
    ImmutableList<PlaceData.PlaceTypeInfo> placeTypeInfos =
        ImmutableList.copyOf(PlaceTypes.allTypes());

    // Maps each details task back to its place ID, because the PlaceData result is converted with
    // the ID passed in separately.
    HashMap<Task<PlaceResultHolder>, String> resultToPlaceIdMap = new HashMap<>();
    // The array checks run before any request is sent, but a null or empty ID later in the array
    // throws only after requests for the earlier IDs have been issued.
    checkArgument(placeIds != null, "placeIds == null");
    checkArgument(placeIds.length > 0, "placeIds is empty");
    for (String placeId : placeIds) {
      checkArgument(!TextUtils.isEmpty(placeId), "placeId cannot be null or empty.");
      PlaceDetailsParams params = PlaceDetailsParams.create(placeId, placeTypeInfos);
      resultToPlaceIdMap.put(placesClient.fetchPlaceDetails(params), placeId);
    }

    // whenAllComplete waits for every details task, whether it succeeded or failed, so each one is
    // examined on its own below.
    return Tasks.whenAllComplete(resultToPlaceIdMap.keySet())
        .continueWith(
            t -> {
              List<Place> places = new ArrayList<>();
              int statusCode = 0;
              Bundle bundle = null;
              if (t.isSuccessful() && t.getResult() != null) {
                // Holds each attribution string once, in first-seen order, so two places with the
                // same attribution contribute it only once.
                Set<CharSequence> messages = new LinkedHashSet<>();
                for (Task<?> currentTask : t.getResult()) {
                  if (currentTask.isSuccessful()
                      && currentTask.getResult() instanceof PlaceResultHolder) {
                    PlaceData resultProto =
                        ((PlaceResultHolder) currentTask.getResult()).getPlaceData();

                    String placeId = resultToPlaceIdMap.get(currentTask);
                    Place place = PlaceImpl.fromProto(placeId, resultProto);

                    // Attributions are gathered only when addToList reports that the place was
                    // added.
                    if (CollectionUtil.addToList(places, place)) {
                      CollectionUtil.addToSet(messages, resultProto.getAttributions());
                    }
                  } else {
                    // A failed lookup fails the whole request unless its status code is listed.
                    throwCompatApiExceptionIfNecessary(currentTask, 9013, 9012);
                  }
                }

                // An empty joined string leaves the bundle null, so the PlaceBuffer's attributions
                // come out null.
                String attributions = PlacesUtils.joinNames(messages);
                if (!TextUtils.isEmpty(attributions)) {
                  bundle = new Bundle();
                  PlaceBuffer.writeAttributionsToBundle(bundle, attributions);
                }
              } else {
                // Reached only when the combined task failed or had a null result; the place list
                // is then empty.
                statusCode = 13;
              }
              PlaceBuffer buffer =
                  new PlaceBuffer(new ListResult(places, bundle, statusCode));
              return new PlaceBufferResponse(buffer);
            });
  }

  /**
   * Returns the {@link PlacePhotoMetadataResponse} with the photo metadata of a place.
   *
   * @param placeId The Places Lookup ID for the place.
   */
  public Task<PlacePhotoMetadataResponse> getPlacePhotos(String placeId) {
    // Only the photo-metadata field is requested, unlike getPlaceById, which asks for every type.
    List<PlaceData.PlaceTypeInfo> placeTypeInfos =
        Arrays.asList(PlaceData.PlaceTypeInfo.PHOTO_METADATAS);

    checkNotNull(placeId, "placeId == null");
    checkArgument(!placeId.isEmpty(), "placeId is empty");
    PlaceDetailsParams params = PlaceDetailsParams.create(placeId, placeTypeInfos);
    Task<PlaceResultHolder> rawPlace = placesClient.fetchPlaceDetails(params);
    return rawPlace.continueWith(
        t -> {
          List<PlacePhotoMetadata> photoMetadata = new ArrayList<>();
          int statusCode = 0;
          // A successful task with a null result is treated as a failure with no exception, ending
          // at status 13.
          if (!t.isSuccessful() || t.getResult() == null) {
            if (t.isCanceled()) {
              statusCode = 16;
            } else {
              // Lookups failing with 9013 or 9012 complete normally with status 13 and an empty
              // list; any other ApiException fails the task.
              throwCompatApiExceptionIfNecessary(t, 9013, 9012);
              statusCode = 13;
            }
          } else {
            PlaceResultHolder place = t.getResult();
            PlaceData protoPlace = place.getPlaceData();
            // A place with no photo metadata yields an empty list with status 0.
            if (protoPlace.getPhotoMetadatas() != null) {
              for (PhotoMetadata metadata : protoPlace.getPhotoMetadatas()) {
                // Each PhotoMetadata is copied field by field, keeping its reference so that
                // getScaledPhoto can rebuild a PhotoMetadata from it later.
                PlacePhotoMetadataImpl photoMetadatatImpl =
                    metadata == null
                        ? null
                        : (new PlacePhotoMetadataImpl(
                            metadata.getAttributions(),
                            metadata.getMaxWidth(),
                            metadata.getMaxHeight(),
                            metadata.getReference()));
                CollectionUtil.addToList(photoMetadata, photoMetadatatImpl);
              }
            }
          }

          // The status code is carried twice, in the Status and inside the ListResult.
          return new PlacePhotoMetadataResponse(
              new PlacePhotoMetadataResult(
                  new Status(statusCode), new ListResult(photoMetadata, null, statusCode)));
        });
  }

  /**
   * Returns the bitmap for a given photo metadata. Width and height are capped at 512 pixels.
   *
   * @param photoMetadata the photo metadata instance.
   * @param width the maximum width of the photo.
   * @param height the maximum height of the photo.
   */
  public Task<PlacePhotoResponse> getScaledPhoto(
      PlacePhotoMetadata photoMetadata, int width, int height) {
    // These checks throw straight to the caller rather than producing a failed task.
    checkNotNull(photoMetadata, "photoMetadata == null");
    checkArgument(width > 0, "width <= 0");
    checkArgument(height > 0, "height <= 0");

    // Other PlacePhotoMetadata implementations get an already-completed task whose result is null,
    // not a failed task.
    if (!(photoMetadata instanceof PlacePhotoMetadataImpl)) {
      // Must be a PlacePhotoMetadataImpl, or we won't be able to create a PhotoMetadata.
      return Tasks.forResult((PlacePhotoResponse) null);
    }

    // Rebuild the photo metadata.
    PhotoMetadata metadata =
        PhotoMetadata.builder(((PlacePhotoMetadataImpl) photoMetadata).reference)
            .setMaxHeight(photoMetadata.getMaxHeight())
            .setMaxWidth(photoMetadata.getMaxWidth())
            .build();
    // Each requested side is capped at 512: a width of 1024 and a height of 300 become 512 and
    // 300. The metadata's own maxima still travel in the rebuilt PhotoMetadata.
    PhotoRequestOptions requestBuilder =
        new PhotoRequestBuilder()
            .setPhotoMetadata(metadata)
            .setHeight((Integer) Math.min(512, height))
            .setWidth((Integer) Math.min(512, width));
    metadata = requestBuilder.getPhotoMetadata();
    // The metadata's maxima are used only when the builder reports neither a width nor a height,
    // and only when they are positive.
    if (requestBuilder.getWidth() == null
        && requestBuilder.getHeight() == null
        && metadata != null) {
      int maxWidth = metadata.getMaxWidth();
      if (maxWidth > 0) {
        requestBuilder.setWidth(maxWidth);
      }
      int maxHeight = metadata.getMaxHeight();
      if (maxHeight > 0) {
        requestBuilder.setHeight(maxHeight);
      }
    }
    PhotoRequest request = requestBuilder.build();

    // Now use the client and return the result.
    return placesClient
        .fetchPhoto(request)
        .continueWith(
            (t) -> {
              // Maps the result as in getAutocompletePredictions: 0 with a bitmap on success, 16
              // on cancellation, any ApiException translated and rethrown, otherwise 13 with a
              // null bitmap.
              int statusCode = 0;
              Bitmap bitmap = null;
              if (t.isSuccessful() && t.getResult() != null) {
                PhotoResult photoResult = t.getResult();
                bitmap = photoResult.getBitmap();
              } else if (t.isCanceled()) {
                statusCode = 16;
              } else {
                throwCompatApiExceptionIfNecessary(t);
                statusCode = 13;
              }
              return new PlacePhotoResponse(
                  new PlacePhotoResult(new Status(statusCode), bitmap));
            });
  }

  /**
   * Source-retained marker for the mode parameter of getAutocompletePredictions; nothing checks it
   * at run time, so any int is accepted.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface BoundsMode {
    int BIAS = 1;
    int STRICT = 2;
  }
}
