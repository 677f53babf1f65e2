/*
 * Wraps LatLngBounds for use as both a prediction option and a location restriction. toString
 * gives the web service rectangle text. The Parcelable methods write and then read the southwest
 * and northeast corners in that fixed order.
 */
package com.google.android.libraries.places.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A rectangle used as a location bias or restriction. */
public final class BoundsRestriction implements PredictionOptions, LocationRestriction {
  public final LatLngBounds bounds;

  private BoundsRestriction(LatLngBounds bounds) {
    this.bounds = bounds;
  }

  public static BoundsRestriction fromBounds(LatLngBounds bounds) {
    return new BoundsRestriction(bounds);
  }

  /** The web service form: rectangle:south,west|north,east. */
  @Override
  public String toString() {
    // Example: southwest (1.5, 2.5) and northeast (3.0, 4.0) give "rectangle:1.5,2.5|3.0,4.0",
    // with doubles in Java's default string form.
    return "rectangle:" + bounds.southwest.latitude + "," + bounds.southwest.longitude + "|"
        + bounds.northeast.latitude + "," + bounds.northeast.longitude;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // createFromParcel reads southwest first, so these two writes must stay in this order.
    out.writeParcelable(bounds.southwest, flags);
    out.writeParcelable(bounds.northeast, flags);
  }

  public static final Creator<BoundsRestriction> CREATOR = new Creator<BoundsRestriction>() {
    @Override
    public BoundsRestriction createFromParcel(Parcel in) {
      // The LatLng class loader is passed so readParcelable can rebuild the LatLng objects.
      ClassLoader loader = LatLng.class.getClassLoader();
      LatLng sw = in.readParcelable(loader);
      // The second read happens inside the constructor call, after sw, which matches the write
      // order. LatLngBounds throws if the southwest latitude is above the northeast one.
      return new BoundsRestriction(new LatLngBounds(sw, in.readParcelable(loader)));
    }

    @Override
    public BoundsRestriction[] newArray(int size) {
      return new BoundsRestriction[size];
    }
  };
}
