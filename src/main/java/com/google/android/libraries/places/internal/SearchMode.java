/*
 * Lists the two display modes of the autocomplete widget and parcels a mode as its ordinal, so
 * OVERLAY travels as 0 and FULLSCREEN as 1.
 */
package com.google.android.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** How the autocomplete widget is shown. */
public enum SearchMode implements Parcelable {
  OVERLAY, FULLSCREEN;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(ordinal());
  }

  public static final Creator<SearchMode> CREATOR = new Creator<SearchMode>() {
    @Override
    public SearchMode createFromParcel(Parcel in) {
      // The index is read back into values(), so reordering the constants changes what parceled
      // values mean.
      return values()[in.readInt()];
    }

    @Override
    public SearchMode[] newArray(int size) {
      return new SearchMode[size];
    }
  };
}
