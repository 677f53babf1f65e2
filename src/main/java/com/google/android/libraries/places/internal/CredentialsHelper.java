/*
 * Combines Glide-based photo loading, package signing-certificate fingerprinting and a factory for
 * JsonRequestClient. executeRequest turns a URL and a header map into a bitmap request through the
 * stored RequestManager, and returns a Play services Task whose completion source is given to a
 * PhotoRequestListener. execute only unpacks a request object into that call. The fingerprint
 * helpers read a package's first signing certificate and return its SHA-1 digest as hexadecimal,
 * or null when the lookup or the digest fails.
 */
package com.google.android.libraries.places.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.android.volley.RequestQueue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class CredentialsHelper implements javax.inject.Provider {

  public final com.bumptech.glide.RequestManager httpClient;

  public CredentialsHelper(com.bumptech.glide.RequestManager client) {
    this.httpClient = client;
  }

  public static JsonRequestClient createResponseHandler(
      RequestQueue requestQueue, JsonParser handlerFactory) {
    return new JsonRequestClient(requestQueue, handlerFactory);
  }

  /**
   * Returns null when the package is not found, has no package info or no signatures, or its first
   * signature is null. Only the first signature is hashed.
   */
  public static String getCertificateFingerprint(PackageManager packageManager, String packageName) {
    String certificateFingerprint;
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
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
      // The prefix is 51 characters long, so the builder is sized to hold the whole message. A
      // null name counts as the four characters of "null".
      StringBuilder sb = new StringBuilder(51 + String.valueOf(packageName).length());
      sb.append("Unable to get certificate fingerprint for package: ");
      sb.append(packageName);
      Log.e("CredentialsHelper", sb.toString(), e);
      return null;
    }
  }

  public static String getSignatureFingerprint(Signature signature) {
    try {
      // SHA-1 gives 20 bytes, which base16 writes as 40 uppercase hex characters.
      return com.google.common.io.BaseEncoding.base16()
          .encode(MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()));
    } catch (NoSuchAlgorithmException e) {
      Log.e("CredentialsHelper", "Unable to get certificate fingerprint.", e);
      return null;
    }
  }

  public <HttpPhotoResponseT extends HttpPhotoResponse<Object, ? extends PhotoResult>>
  com.google.android.gms.tasks.Task<HttpPhotoResponseT> execute(
      HttpPhotoRequest<Object, ?> request,
      RequestFactory requestFactory) {
    return executeRequest(request.getUrl(), request.getHeaders(), requestFactory, request.getCancellationToken());
  }

  public <HttpPhotoResponseT extends HttpPhotoResponse<Object, ? extends PhotoResult>>
  com.google.android.gms.tasks.Task<HttpPhotoResponseT> executeRequest(
      String url,
      Map<String, String> headers,
      RequestFactory requestFactory,
      com.google.android.gms.tasks.CancellationToken cancellationToken) {
    com.google.android.gms.tasks.TaskCompletionSource<HttpPhotoResponseT> taskCompletionSource;
    // When a token is given, the task source is bound to it, so requesting cancellation cancels
    // the returned task.
    if (cancellationToken != null) {
      taskCompletionSource = new com.google.android.gms.tasks.TaskCompletionSource<>(cancellationToken);
    } else {
      taskCompletionSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
    }
    com.bumptech.glide.load.model.LazyHeaders.Builder paramsBuilder = new com.bumptech.glide.load.model.LazyHeaders.Builder();
    // headers must not be null. Each entry becomes one request header on the Glide URL.
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      paramsBuilder.addHeader(entry.getKey(), entry.getValue());
    }
    com.bumptech.glide.request.FutureTarget<android.graphics.Bitmap> request =
        this.httpClient
            .asBitmap()
            .load(new com.bumptech.glide.load.model.GlideUrl(url, paramsBuilder.build()))
            .listener(new PhotoRequestListener(taskCompletionSource, requestFactory))
            .submit();
    if (cancellationToken != null) {
      // Cancelling also cancels the Glide request, but does not interrupt it if it is already
      // loading.
      cancellationToken.onCanceledRequested(() -> request.cancel(false));
    }
    // This is the task whose source was handed to the listener together with requestFactory.
    return taskCompletionSource.getTask();
  }

  @Override
  public Object get() {
    throw new NoSuchMethodError();
  }
}
