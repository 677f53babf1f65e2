package com.google.android.libraries.places.internal;

import android.os.Parcelable;

/** A location restriction of an autocomplete request. */
public interface LocationRestriction extends Parcelable {}
