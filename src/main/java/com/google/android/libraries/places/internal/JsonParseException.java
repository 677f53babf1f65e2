package com.google.android.libraries.places.internal;

/** A response body that is not the expected JSON. */
public class JsonParseException extends RuntimeException {
  public JsonParseException(Throwable cause) {
    super(cause);
  }
}
