package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** Places status codes. */
public class PlacesStatusCodes extends CommonStatusCodes {
  public static final int USAGE_LIMIT_EXCEEDED = 9005;

  public static Status createStatus(int statusCode) {
    return new Status(statusCode, getStatusCodeString(statusCode));
  }
}
