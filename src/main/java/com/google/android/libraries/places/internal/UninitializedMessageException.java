package com.google.android.libraries.places.internal;

/** A message was built with required fields missing. */
public class UninitializedMessageException extends RuntimeException {}
