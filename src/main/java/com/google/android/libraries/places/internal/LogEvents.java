/*
 * Non-instantiable holder of the Envelope message. The Envelope carries an int log source and the
 * places event, and numbers its LogSource constants from 1.
 */
package com.google.android.libraries.places.internal;

/** Holder of the usage-event envelope that tags an event with its log source. */
public final class LogEvents {
  private LogEvents() {}

  public static final class Envelope extends UsageMessage<LogEvents.Envelope, LogEvents.Envelope.Builder> {
    public static final LogEvents.Envelope DEFAULT_INSTANCE = new LogEvents.Envelope();
    public int logSource;
    public PlacesEvent placesEvent;

    @Override
    public Builder toBuilder() {
      return new Builder(this);
    }

    public static final class Builder extends UsageMessage.Builder<LogEvents.Envelope, Builder> {
      Builder(LogEvents.Envelope message) {
        super(message);
      }
    }

    public enum LogSource {
      PLACES;

      /**
       * ordinal() plus 1 gives PLACES the number 1; adding a constant before it would renumber it.
       */
      public final int number = ordinal() + 1;
    }
  }
}
