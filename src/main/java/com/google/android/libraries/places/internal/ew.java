package com.google.android.libraries.places.internal;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

/** Runs each Places job over the web service: gk builds the request, fa converts the reply. */
public class ew {
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static final Class<HttpJsonResponse<Object, PlacesResponse>> JSON = (Class) HttpJsonResponse.class;

  private final CredentialsHelper client;
  private final gk requestConverter;
  private final fa responseConverter;
  private final JsonRequestClient responseHandler;

  public ew(CredentialsHelper client, gk requestConverter, fa responseConverter, JsonRequestClient responseHandler) {
    this.client = client;
    this.requestConverter = requestConverter;
    this.responseConverter = responseConverter;
    this.responseHandler = responseHandler;
  }

  public Task<PhotoResult> a(PhotoRequest request) {
    return client.execute(requestConverter.a(request), HttpPhotoResponse::new)
        .continueWith(t -> responseConverter.a(t.getResult()));
  }

  public Task<PlaceResultHolder> a(PlaceDetailsParams request) {
    return responseHandler.sendRequest(requestConverter.a(request), JSON)
        .continueWith(t -> responseConverter.b(t.getResult()));
  }

  public Task<PredictionList> a(AutocompleteRequest request) {
    return responseHandler.sendRequest(requestConverter.a(request), JSON)
        .continueWith(t -> responseConverter.a(t.getResult()));
  }

  public Task<ResultList> a(PlaceTypeList request, Location location, ImmutableList<hh> wifi) {
    return responseHandler.sendRequest(requestConverter.a(request, location, wifi), JSON)
        .continueWith(t -> responseConverter.c(t.getResult()));
  }
}
