/*
 * Usage-event message for one web request: request type and status stored as ints, latency, and
 * nested result messages. newBuilder starts from DEFAULT_INSTANCE. Each setter calls copyOnWrite,
 * stores the value and sets its own presence bit.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: one web service request, its status, latency and result. */
public final class NetworkRequestEvent extends UsageMessage<NetworkRequestEvent, NetworkRequestEvent.Builder> {
  public static final NetworkRequestEvent DEFAULT_INSTANCE = new NetworkRequestEvent();
  public int requestType;
  public int status;
  public int latencyMs;
  public FetchPlaceResult fetchPlaceResult;
  public LikelihoodResult likelihoodResult;
  public AutocompleteResult autocompleteResult;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<NetworkRequestEvent, Builder> {
    Builder(NetworkRequestEvent message) {
      super(message);
    }

    public Builder setRequestType(RequestType type) {
      copyOnWrite();
      // Stored numbers start at 1: GET_PHOTO is 1 and ESTIMATE_PLACES_BY_LOCATION is 4. Bit 0x1
      // marks the field as set.
      instance.requestType = type.ordinal() + 1;
      instance.bitField |= 0x1;
      return this;
    }

    public Builder setStatus(ResponseStatus status) {
      copyOnWrite();
      // Same scheme: SUCCESS is 1 and TIMEOUT is 4, with presence bit 0x2.
      instance.status = status.ordinal() + 1;
      instance.bitField |= 0x2;
      return this;
    }

    public Builder setLatencyMs(int latencyMs) {
      copyOnWrite();
      // Stored as given with bit 0x4; zero and negative values are not rejected.
      instance.latencyMs = latencyMs;
      instance.bitField |= 0x4;
      return this;
    }
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Ordinal order fixes the logged numbers, so new constants must go at the end.
   */
  public enum RequestType {
    GET_PHOTO, GET_PLACE_BY_ID, GET_AUTOCOMPLETE_PREDICTIONS, ESTIMATE_PLACES_BY_LOCATION
  }

  public enum ResponseStatus {
    SUCCESS, INVALID, NETWORK_ERROR, TIMEOUT
  }
}
