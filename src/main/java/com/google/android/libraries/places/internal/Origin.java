/*
 * A parcelable enum with one constant, written to a Parcel as its ordinal and turned back into the
 * constant by CREATOR.
 */
package com.google.android.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Where the autocomplete widget was opened from. */
public enum Origin implements Parcelable {
  INTENT;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(ordinal());
  }

  public static final Creator<Origin> CREATOR = new Creator<Origin>() {
    @Override
    public Origin createFromParcel(Parcel in) {
      // Indexes values() with the ordinal it reads, so the writer and the reader must agree on the
      // order of the constants.
      return values()[in.readInt()];
    }

    @Override
    public Origin[] newArray(int size) {
      return new Origin[size];
    }
  };
}
