/*
 * Extends CommonStatusCodes to inherit its codes and getStatusCodeString; createStatus uses that
 * string as the new Status's message.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** Places status codes. */
public class PlacesStatusCodes extends CommonStatusCodes {
  public static Status createStatus(int statusCode) {
    return new Status(statusCode, getStatusCodeString(statusCode));
  }
}
