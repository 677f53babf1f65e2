package com.google.android.libraries.places.internal;

/** The concrete {@link PhotoRequestOptions}. */
public final class PhotoRequestBuilder extends PhotoRequestOptions {}
