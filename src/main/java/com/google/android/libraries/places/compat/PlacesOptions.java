package com.google.android.libraries.places.compat;

/** Options for the Places clients (none are read). */
public class PlacesOptions {}
