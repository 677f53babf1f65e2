/*
 * Sends each Places call over the web service in three steps: RequestConverter turns the call's
 * parameters into a URL with headers, a transport sends it, and ResponseConverter converts the
 * reply inside continueWith. Photos go through CredentialsHelper with an HttpPhotoResponse
 * factory. Details, autocomplete and current-place calls go through JsonRequestClient with a JSON
 * response class.
 */
package com.google.android.libraries.places.internal;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

/** Runs each Places job over the web service: RequestConverter builds the request, ResponseConverter converts the reply. */
public class PlacesWebClient {
  /**
   * A raw cast gives the generic HttpJsonResponse class token that sendRequest expects, since a
   * class literal cannot carry type arguments.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static final Class<HttpJsonResponse<Object, PlacesResponse>> JSON = (Class) HttpJsonResponse.class;

  private final CredentialsHelper client;
  private final RequestConverter requestConverter;
  private final ResponseConverter responseConverter;
  private final JsonRequestClient responseHandler;

  public PlacesWebClient(CredentialsHelper client, RequestConverter requestConverter, ResponseConverter responseConverter, JsonRequestClient responseHandler) {
    this.client = client;
    this.requestConverter = requestConverter;
    this.responseConverter = responseConverter;
    this.responseHandler = responseHandler;
  }

  public Task<PhotoResult> fetchPhoto(PhotoRequest request) {
    return client.execute(requestConverter.toRequest(request), HttpPhotoResponse::new)
        .continueWith(t -> responseConverter.toPhotoResult(t.getResult()));
  }

  public Task<PlaceResultHolder> fetchPlace(PlaceDetailsParams request) {
    // If the request task failed, getResult throws inside the continuation, so the returned task
    // fails too. An ApiException thrown by the converter fails it the same way.
    return responseHandler.sendRequest(requestConverter.toRequest(request), JSON)
        .continueWith(t -> responseConverter.toPlaceResult(t.getResult()));
  }

  public Task<PredictionList> findAutocompletePredictions(AutocompleteRequest request) {
    return responseHandler.sendRequest(requestConverter.toRequest(request), JSON)
        .continueWith(t -> responseConverter.toPredictionList(t.getResult()));
  }

  public Task<ResultList> findCurrentPlace(PlaceTypeList request, Location location, ImmutableList<WifiNetwork> wifi) {
    return responseHandler.sendRequest(requestConverter.toRequest(request, location, wifi), JSON)
        .continueWith(t -> responseConverter.toResultList(t.getResult()));
  }
}
