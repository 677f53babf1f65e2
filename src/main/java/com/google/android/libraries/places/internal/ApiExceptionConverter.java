/*
 * Maps JSON parse failures and Volley errors to ApiException with a CommonStatusCodes status. The
 * original error text goes into the status message.
 */
package com.google.android.libraries.places.internal;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** Turns transport and parse errors into status codes: 7 network, 15 timeout, else 13. */
final class ApiExceptionConverter {
  private ApiExceptionConverter() {}

  /**
   * A parse failure always becomes the generic ERROR code, with the parser's message appended to
   * the fixed prefix.
   */
  static ApiException convert(JsonParseException e) {
    return new ApiException(new Status(CommonStatusCodes.ERROR, "Unexpected server error: " + e.getMessage()));
  }

  static ApiException convert(VolleyError e) {
    // instanceof also matches subclasses, so any NetworkError subtype maps to NETWORK_ERROR.
    // NetworkError is tested before TimeoutError, and every other VolleyError falls to ERROR.
    int code = e instanceof NetworkError ? CommonStatusCodes.NETWORK_ERROR
        : e instanceof TimeoutError ? CommonStatusCodes.TIMEOUT : CommonStatusCodes.ERROR;
    return new ApiException(new Status(code, e.toString()));
  }
}
