package com.google.android.libraries.places.internal;

/** A usage-event message that can be serialized. */
public interface EncodableMessage {
  byte[] toByteArray();
}
