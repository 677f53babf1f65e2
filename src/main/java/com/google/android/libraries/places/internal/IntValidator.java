/*
 * Reports whether an int is strictly greater than zero, so 0 and negatives give false.
 */
package com.google.android.libraries.places.internal;

/** Checks integer values. */
public final class IntValidator extends com.google.android.gms.common.api.CommonStatusCodes {
  public static boolean isPositive(int requestId) {
    return requestId > 0;
  }
}
