package com.google.android.libraries.places.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.util.Clock;

public class ha implements javax.inject.Provider {

  public Bitmap a;

  public static PlacesRequestHandler a(final ew detailsRequestFactory,
                     final TaskManager taskManager,
                     final k executor,
                     final gz placesRpcHandler,
                     final Clock googleApiClient) {
      return new PlacesRequestHandler(
              detailsRequestFactory,
              taskManager,
              executor,
              placesRpcHandler,
              googleApiClient);
  }

  /**
   * This tags the event with the PLACES log source. A null placesRequest throws
   * NullPointerException.
   */
  public static ho.a_2 a(il placesRequest)
  {
    ho.a_2.a_3 builder = (ho.a_2.a_3)ho.a_2.d.f();
    ho.a_2.b_2 logSource = ho.a_2.b_2.PLACES;
    builder.b();
    ho.a_2 message = (ho.a_2)builder.a;
    if (logSource != null)
    {
      message.a |= 0x1;
      message.b = logSource.b;
      builder.b();
      message = (ho.a_2)builder.a;
      if (placesRequest != null)
      {
        message.c = placesRequest;
        message.a |= 0x2;
        if (!builder.b)
        {
          builder.a.e();
          builder.b = true;
        }
        ke<ho.a_2, ho.a_2.a_3> builtMessage = (ke)builder.a;
        if (builtMessage.g()) {
          return (ho.a_2)(ke)builtMessage;
        }
        throw new mn();
      }
      throw new NullPointerException();
    }
    throw new NullPointerException();
  }

  public static il.a_2 a(ClientProfile clientProfile)
  {
    il.c_2 source;
    // The mapping is by ordinal, so reordering the constants returned by clientProfile.getRequestSource() changes
    // the logged source. Ordinals past 1 log UNKNOWN_SOURCE.
    switch (clientProfile.getRequestSource().ordinal())
    {
    case 0: 
      source = il.c_2.PROGRAMMATIC_API;
      break;
    case 1: 
      source = il.c_2.AUTOCOMPLETE_WIDGET;
      break;
    default: 
      source = il.c_2.UNKNOWN_SOURCE;
    }
    il.a_2 builder = (il.a_2)il.o.f();
    hr.a_2 clientBuilder = (hr.a_2)hr.d.f();
    String str = clientProfile.getPackageName();
    clientBuilder.b();
    hr client = (hr)clientBuilder.a;
    // A null client name throws NullPointerException.
    if (str != null)
    {
      client.a |= 0x1;
      client.b = str;
    }
    else
    {
      throw new NullPointerException();
    }
    int i = clientProfile.getVersionCode();
    clientBuilder.b();
    client = (hr)clientBuilder.a;
    client.a |= 0x2;
    client.c = i;
    if (!clientBuilder.b)
    {
      clientBuilder.a.e();
      clientBuilder.b = true;
    }
    ke<hr, hr.a_2> builtClient = (ke)clientBuilder.a;
    if (builtClient.g())
    {
      hr clientMessage = (hr)(ke)builtClient;
      builder.b();
      il request = (il)builder.a;
      if (clientMessage == null) {
        throw new NullPointerException();
      }
      request.c = clientMessage;
      request.a |= 0x4;
      builder.b();
      request = (il)builder.a;
      // k is always true and the version string is fixed at 1.0.0. The builder is returned unbuilt
      // so callers can set the event type and payload.
      request.a |= 0x1000000;
      request.k = true;
      builder.b();
      request = (il)builder.a;
      if (source == null) {
        throw new NullPointerException();
      }
      request.a |= 0x20000000;
      request.n = source.d;
      builder.b();
      request = (il)builder.a;
      request.a |= 0x8000000;
      request.m = "1.0.0";
      return builder;
    }
    throw new mn();
  }

  public static void a(Context context, View view) {
    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * This returns this, so the photo can be set and c() called in one chain.
   */
  public ha a(Bitmap photo) {
    this.a = photo;

    return this;
  }

  public PhotoResultImpl c() {
    // c() requires a(Bitmap) to have set a non-null photo first.
    com.google.common.base.Preconditions.checkState(a != null, "Photo must be set to non-null value.");

    return new PhotoResultImpl(a);
  }

  public PhotoResult a() {
      return c();
  }

  @Override
  public Object get() {
    throw new NoSuchMethodError();
  }

}
