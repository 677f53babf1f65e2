package com.google.android.libraries.places.compat;

/** Report of the deprecated reportDeviceAtPlace call. */
public class PlaceReport {}
