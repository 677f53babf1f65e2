package com.google.android.libraries.places.internal;

import android.os.Parcelable;

/** A location bias of an autocomplete request. */
public interface PredictionOptions extends Parcelable {}
