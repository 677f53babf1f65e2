/*
 * Holds static helpers and a small photo builder. newRequestHandler wires a PlacesRequestHandler
 * from its collaborators. wrap puts a PlacesEvent into a log envelope tagged with the PLACES
 * source. newEvent starts a PlacesEvent filled with the client's package, version, request source,
 * library flag and SDK version, and returns it unbuilt. An instance holds a bitmap given to
 * setPhoto and turns it into a PhotoResultImpl through build or buildResult.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.util.Clock;

public class PhotoResultBuilder implements javax.inject.Provider {

  /**
   * Null until setPhoto is called; build reads it and refuses a null value.
   */
  public Bitmap photo;

  /**
   * Passes its arguments straight to the PlacesRequestHandler constructor, in the same order and
   * without checks.
   */
  public static PlacesRequestHandler newRequestHandler(final PlacesWebClient client,
                     final TaskManager taskManager,
                     final WifiScanner wifiScanner,
                     final UsageLogger metrics,
                     final Clock clock) {
      return new PlacesRequestHandler(
              client,
              taskManager,
              wifiScanner,
              metrics,
              clock);
  }

  /**
   * This tags the event with the PLACES log source. A null event throws
   * NullPointerException.
   */
  public static LogEvents.Envelope wrap(PlacesEvent event)
  {
    LogEvents.Envelope.Builder builder = LogEvents.Envelope.DEFAULT_INSTANCE.toBuilder();
    LogEvents.Envelope.LogSource logSource = LogEvents.Envelope.LogSource.PLACES;
    builder.copyOnWrite();
    LogEvents.Envelope message = builder.instance;
    if (logSource != null)
    {
      // Bit 0x1 records that logSource was set; bit 0x2 below does the same for placesEvent.
      message.bitField |= 0x1;
      message.logSource = logSource.number;
      builder.copyOnWrite();
      message = builder.instance;
      if (event != null)
      {
        message.placesEvent = event;
        message.bitField |= 0x2;
        // The isBuilt flag makes the freeze happen only once, even if the builder is finished
        // again.
        if (!builder.isBuilt)
        {
          builder.instance.makeImmutable();
          builder.isBuilt = true;
        }
        LogEvents.Envelope builtMessage = builder.instance;
        if (builtMessage.isInitialized()) {
          return builtMessage;
        }
        // Reached when the finished envelope reports that it is not initialized.
        throw new UninitializedMessageException();
      }
      throw new NullPointerException();
    }
    throw new NullPointerException();
  }

  public static PlacesEvent.Builder newEvent(ClientProfile clientProfile)
  {
    PlacesEvent.RequestSource source;
    // The mapping is by ordinal, so reordering the constants returned by clientProfile.getRequestSource() changes
    // the logged source. Ordinals past 1 log UNKNOWN_SOURCE.
    switch (clientProfile.getRequestSource().ordinal())
    {
    case 0: 
      source = PlacesEvent.RequestSource.PROGRAMMATIC_API;
      break;
    case 1: 
      source = PlacesEvent.RequestSource.AUTOCOMPLETE_WIDGET;
      break;
    default: 
      source = PlacesEvent.RequestSource.UNKNOWN_SOURCE;
    }
    // Two builders run side by side. The ClientInfo builder is finished and frozen first, so its
    // message can be stored in the event.
    PlacesEvent.Builder builder = PlacesEvent.DEFAULT_INSTANCE.toBuilder();
    ClientInfo.Builder clientBuilder = ClientInfo.DEFAULT_INSTANCE.toBuilder();
    String packageName = clientProfile.getPackageName();
    clientBuilder.copyOnWrite();
    ClientInfo client = clientBuilder.instance;
    // A null client name throws NullPointerException.
    if (packageName != null)
    {
      client.bitField |= 0x1;
      client.packageName = packageName;
    }
    else
    {
      throw new NullPointerException();
    }
    int versionCode = clientProfile.getVersionCode();
    clientBuilder.copyOnWrite();
    client = clientBuilder.instance;
    // Bits 0x1 and 0x2 of ClientInfo mark the package name and the version code as set.
    client.bitField |= 0x2;
    client.versionCode = versionCode;
    if (!clientBuilder.isBuilt)
    {
      clientBuilder.instance.makeImmutable();
      clientBuilder.isBuilt = true;
    }
    ClientInfo clientMessage = clientBuilder.instance;
    if (clientMessage.isInitialized())
    {
      builder.copyOnWrite();
      PlacesEvent request = builder.instance;
      if (clientMessage == null) {
        throw new NullPointerException();
      }
      request.clientInfo = clientMessage;
      request.bitField |= 0x4;
      builder.copyOnWrite();
      request = builder.instance;
      // isLibraryEvent is always true and the version string is fixed at 1.0.0. The builder is returned unbuilt
      // so callers can set the event type and payload.
      request.bitField |= 0x1000000;
      request.isLibraryEvent = true;
      builder.copyOnWrite();
      request = builder.instance;
      if (source == null) {
        throw new NullPointerException();
      }
      // Stores the enum's number, which equals its ordinal, so PROGRAMMATIC_API logs 1,
      // AUTOCOMPLETE_WIDGET logs 2 and UNKNOWN_SOURCE logs 0.
      request.bitField |= 0x20000000;
      request.requestSource = source.number;
      builder.copyOnWrite();
      request = builder.instance;
      // The event's presence bits are 0x4 for clientInfo, 0x1000000 for the library flag,
      // 0x20000000 for the source and 0x8000000 for the SDK version.
      request.bitField |= 0x8000000;
      request.sdkVersion = "1.0.0";
      return builder;
    }
    throw new UninitializedMessageException();
  }

  public static void hideKeyboard(Context context, View view) {
    // Hides any soft keyboard shown for the view's window; the flags value 0 adds no extra hide
    // conditions.
    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * This returns this, so the photo can be set and build() called in one chain.
   */
  public PhotoResultBuilder setPhoto(Bitmap photo) {
    this.photo = photo;

    return this;
  }

  public PhotoResultImpl build() {
    // build() requires setPhoto(Bitmap) to have set a non-null photo first.
    com.google.common.base.Preconditions.checkState(photo != null, "Photo must be set to non-null value.");

    return new PhotoResultImpl(photo);
  }

  /**
   * Same as build(), but typed as the abstract PhotoResult.
   */
  public PhotoResult buildResult() {
      return build();
  }

  /**
   * Throws NoSuchMethodError on every call, so this provider never supplies a value.
   */
  @Override
  public Object get() {
    throw new NoSuchMethodError();
  }

}
