/*
 * A usage-event message for one Places client event. It holds client info, an event type, query
 * payloads, a library flag, a session token, the SDK version and the request source. Each Builder
 * setter calls copyOnWrite, stores its value and sets that field's presence bit.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: one event of the Places client, with the client and its payload. */
public final class PlacesEvent extends UsageMessage<PlacesEvent, PlacesEvent.Builder> {
  public static final PlacesEvent DEFAULT_INSTANCE = new PlacesEvent();
  public int eventType;
  public ClientInfo clientInfo;
  public PlacesQuery placesQuery;
  public PhotoQuery photoQuery;
  public CurrentPlaceQuery currentPlaceQuery;
  public NetworkRequestEvent networkRequestEvent;
  public boolean isLibraryEvent;
  public String sessionToken;
  public String sdkVersion;
  public int requestSource;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<PlacesEvent, Builder> {
    Builder(PlacesEvent message) {
      super(message);
    }

    public Builder setEventType(EventType type) {
      copyOnWrite();
      // Stored as the ordinal plus one, so PLACES_QUERY logs 1 and NETWORK_REQUEST_EVENT logs 4;
      // reordering EventType changes the logged values.
      instance.eventType = type.ordinal() + 1;
      instance.bitField |= 0x2;
      return this;
    }

    public Builder setPlacesQuery(PlacesQuery query) {
      copyOnWrite();
      instance.placesQuery = query;
      // Bit 0x100 marks placesQuery as set.
      instance.bitField |= 0x100;
      return this;
    }

    public Builder setSessionToken(String sessionToken) {
      copyOnWrite();
      instance.sessionToken = sessionToken;
      // Bit 0x2000000 marks the session token as set.
      instance.bitField |= 0x2000000;
      return this;
    }
  }

  public enum EventType {
    PLACES_QUERY, PLACE_PHOTO_QUERY, GET_CURRENT_PLACE, NETWORK_REQUEST_EVENT
  }

  public enum RequestSource {
    UNKNOWN_SOURCE, PROGRAMMATIC_API, AUTOCOMPLETE_WIDGET;

    /**
     * Unlike EventType, these numbers equal the ordinals, so UNKNOWN_SOURCE is 0.
     */
    public final int number = ordinal();
  }
}
