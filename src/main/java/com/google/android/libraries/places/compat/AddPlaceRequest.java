package com.google.android.libraries.places.compat;

/** Request of the deprecated addPlace call. */
public class AddPlaceRequest {}
