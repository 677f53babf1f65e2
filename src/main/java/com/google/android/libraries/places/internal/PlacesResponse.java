package com.google.android.libraries.places.internal;

/** Marker of every response the Places client returns. */
public interface PlacesResponse {}
