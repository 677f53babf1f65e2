/*
 * Sends a JSON request through a Volley RequestQueue and exposes the reply as a Play services
 * Task, parsing the body into the caller's response class with the shared JsonParser. sendRequest
 * unpacks a Request into its url, headers and cancellation token for sendJsonRequest, which wires
 * the Volley listeners to a TaskCompletionSource. A few static helpers read the API key from
 * manifest metadata and build related objects.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.RequestQueue;

import java.util.Map;

import org.json.JSONObject;

public class JsonRequestClient
  implements javax.inject.Provider
{
  public final RequestQueue requestQueue;
  public final JsonParser jsonParser;
  
  public JsonRequestClient(RequestQueue requestQueue, JsonParser jsonParser)
  {
    this.requestQueue = requestQueue;
    this.jsonParser = jsonParser;
  }
  
  public static UsageLogger newUsageLogger(com.google.android.gms.clearcut.ClearcutLogger client, ClientProfile profile, LocaleProvider localeProvider)
  {
    return new UsageLogger(client, profile, localeProvider);
  }
  
  public static String getApiKey(Context context)
  {
    // Returns null rather than throwing when the package is unknown, no info comes back, there is
    // no metadata bundle, or the key is missing.
    ApplicationInfo applicationInfo;
    try
    {
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return null;
    }
    if (applicationInfo == null) {
      return null;
    }
    Bundle metaData = applicationInfo.metaData;
    return metaData == null ? null : metaData.getString("com.google.android.geo.API_KEY");
  }
  
  public static Context getApplicationContext(Context context)
  {
    return context.getApplicationContext();
  }
  
  public <HttpJsonResponseT extends HttpJsonResponse<Object, ? extends PlacesResponse>> com.google.android.gms.tasks.Task<HttpJsonResponseT> sendJsonRequest(int method, String url, Map<String, String> headers, JSONObject message, Class<HttpJsonResponseT> responseClass, com.google.android.gms.tasks.CancellationToken callback)
  {
    com.google.android.gms.tasks.TaskCompletionSource<HttpJsonResponseT> task;
    if (callback != null) {
      task = new com.google.android.gms.tasks.TaskCompletionSource<>(callback);
    } else {
      task = new com.google.android.gms.tasks.TaskCompletionSource<>();
    }
    com.google.android.gms.tasks.TaskCompletionSource<HttpJsonResponseT> resultSource = task;
    com.android.volley.toolbox.JsonObjectRequest request = new HeaderJsonObjectRequest(0, url, null, (com.android.volley.Response.Listener<JSONObject>) response -> {
      try {
        try {
          HttpJsonResponseT parsedResponse = this.jsonParser.parse(response.toString(), responseClass);
          // trySet is used because a cancel may already have completed the task, and a second
          // completion through setResult would throw.
          resultSource.trySetResult(parsedResponse);
          return;
        } catch (JsonParseException parseException) {
          // A body that fails to parse fails the task with the converted exception instead of
          // reaching the caller as a result.
          resultSource.trySetException(ApiExceptionConverter.convert(parseException));
          return;
        }
      } catch (Error | RuntimeException e) {
        // Unexpected errors are reported and then rethrown, so Volley still sees them.
        ErrorReporter.report(e);
        throw e;
      }
    }, error -> {
      try {
        resultSource.trySetException(ApiExceptionConverter.convert(error));
        return;
      } catch (Error | RuntimeException e) {
        ErrorReporter.report(e);
        throw e;
      }
    }, headers);
    if (callback != null) {
      // Cancelling the token also cancels the queued Volley request, so its listeners are not
      // called afterwards.
      callback.onCanceledRequested(() -> request.cancel());
    }
    requestQueue.add(request);
    return task.getTask();
  }
  
  public <HttpJsonResponseT extends HttpJsonResponse<Object, ? extends PlacesResponse>> com.google.android.gms.tasks.Task<HttpJsonResponseT> sendRequest(Request<Object, ? extends PlacesRequest> request, Class<HttpJsonResponseT> responseClass)
  {
    return sendJsonRequest(0, request.getUrl(), request.getHeaders(), null, responseClass, request.getCancellationToken());
  }
  
  /** This client is never used as a provider. */
  @Override
  public Object get()
  {
    throw new NoSuchMethodError();
  }
}
