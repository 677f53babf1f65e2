package com.google.android.libraries.places.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.a.a.o;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class CredentialsHelper implements ValueSource {

  public final com.c.a.j httpClient;

  public CredentialsHelper(com.c.a.j client) {
    this.httpClient = client;
  }

  public static JsonRequestClient createResponseHandler(
      o requestQueue, ResponseHandlerFactory handlerFactory) {
    return new JsonRequestClient(requestQueue, handlerFactory);
  }

  /**
   * Returns null when the package is missing or has no signature. Only the first signature is
   * used.
   */
  public static String getCertificateFingerprint(PackageManager packageManager, String packageName) {
    String certificateFingerprint;
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
      if (packageInfo == null
          || packageInfo.signatures == null
          || packageInfo.signatures.length == 0
          || packageInfo.signatures[0] == null) {
        certificateFingerprint = null;
      } else {
        certificateFingerprint = getSignatureFingerprint(packageInfo.signatures[0]);
      }
      return certificateFingerprint;
    } catch (PackageManager.NameNotFoundException e) {
      // 51 is the length of the message prefix. A null package name adds 4, for "null".
      StringBuilder sb = new StringBuilder(51 + String.valueOf(packageName).length());
      sb.append("Unable to get certificate fingerprint for package: ");
      sb.append(packageName);
      Log.e("CredentialsHelper", sb.toString(), e);
      return null;
    }
  }

  public static String getSignatureFingerprint(Signature signature) {
    try {
      // Hashes the signature's bytes with SHA-1 before formatting. Null means the algorithm was
      // unavailable.
      return com.google.a.c.a_2.a()
          .a(MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()));
    } catch (NoSuchAlgorithmException e) {
      Log.e("CredentialsHelper", "Unable to get certificate fingerprint.", e);
      return null;
    }
  }

  public <HttpPhotoResponseT extends HttpPhotoResponse<Object, ? extends PhotoResult>>
  com.google.android.gms.h.k<HttpPhotoResponseT> execute(
      HttpPhotoRequest<Object, ?> request,
      RequestFactory requestFactory) {
    return executeRequest(request.c(), request.b(), requestFactory, request.a());
  }

  public <HttpPhotoResponseT extends HttpPhotoResponse<Object, ? extends PhotoResult>>
  com.google.android.gms.h.k<HttpPhotoResponseT> executeRequest(
      String url,
      Map<String, String> headers,
      RequestFactory requestFactory,
      com.google.android.gms.h.a_2 cancellationToken) {
    // With a cancellation token, cancelling the token also cancels the returned task.
    com.google.android.gms.h.l<HttpPhotoResponseT> taskCompletionSource;
    if (cancellationToken != null) {
      taskCompletionSource = new com.google.android.gms.h.l<>(cancellationToken);
    } else {
      taskCompletionSource = new com.google.android.gms.h.l<>();
    }
    com.c.a.c.c.j.a_2 paramsBuilder = new com.c.a.c.c.j.a_2();
    // Headers must be non-null. Each entry is copied into the request.
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      paramsBuilder.a(entry.getKey(), entry.getValue());
    }
    com.c.a.g.b_2 request =
        this.httpClient
            .f()
            .a(new com.c.a.c.c.g(url, paramsBuilder.a()))
            .a(new PhotoRequestListener(taskCompletionSource, requestFactory))
            .c();
    // Hooked up only after the request exists, so cancelling the token stops that request without
    // interrupting a transfer already running.
    if (cancellationToken != null) {
      cancellationToken.a(() -> request.cancel(false));
    }
    // The task completes through PhotoRequestListener, which uses requestFactory to build the
    // result.
    return taskCompletionSource.a();
  }

  @Override
  public Object getValue() {
    throw new NoSuchMethodError();
  }
}
