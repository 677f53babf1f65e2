package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.a.a.o;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends JSON requests through the queue and turns both responses and errors into task results.
 */
public class JsonRequestClient
  implements Parcelable2
{
  public final o requestQueue;
  public final JsonParser jsonParser;
  
  public JsonRequestClient(o requestQueue, JsonParser jsonParser)
  {
    this.requestQueue = requestQueue;
    this.jsonParser = jsonParser;
  }
  
  public static localePlacesRpcHandler newRequestHandler(com.google.android.gms.c.a_2 client, ClientProfile profile, LocaleProvider localeProvider)
  {
    return new localePlacesRpcHandler(client, profile, localeProvider);
  }
  
  public static String getApiKey(Context context)
  {
    ApplicationInfo applicationInfo;
    try
    {
      // 128 is PackageManager.GET_META_DATA. Without it, metaData is not filled in.
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Null is returned when the package is not found, there is no meta-data, or the key is
      // absent.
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
  
  public <HttpJsonResponseT extends HttpJsonResponse<Object, ? extends PlacesResponse>> com.google.android.gms.h.k<HttpJsonResponseT> sendJsonRequest(int method, String url, Map<String, String> headers, JSONObject message, Class<HttpJsonResponseT> responseClass, com.google.android.gms.h.a_2 callback)
  {
    com.google.android.gms.h.l task;
    if (callback != null) {
      task = new com.google.android.gms.h.l<>(callback);
    } else {
      task = new com.google.android.gms.h.l<>();
    }
    com.google.android.gms.h.l resultSource = task;
    com.a.a.a.k request = new HeaderJsonObjectRequest(0, url, null, (com.a.a.p.b_2<JSONObject>) response -> {
      try {
        try {
          // A parse failure completes the task with a converted exception instead of throwing.
          HttpJsonResponse parsedResponse = this.jsonParser.parse(response.toString(), responseClass);
          resultSource.b(parsedResponse);
          return;
        } catch (JsonParseException parseException) {
          resultSource.b(ApiExceptionConverter.convert(parseException));
          return;
        }
      } catch (Error | RuntimeException e) {
        ExceptionReporter.report(e);
        throw e;
      }
    }, error -> {
      try {
        // Request errors complete the task through the same converter as parse failures.
        resultSource.b(ApiExceptionConverter.convert(error));
        return;
      } catch (Error | RuntimeException e) {
        ExceptionReporter.report(e);
        throw e;
      }
    }, headers);
    if (callback != null) {
      // Cancelling the token cancels the queued request.
      callback.a(() -> request.cancel());
    }
    requestQueue.a(request);
    return task.a();
  }
  
  public <HttpJsonResponseT extends HttpJsonResponse<Object, ? extends PlacesResponse>> com.google.android.gms.h.k<HttpJsonResponseT> sendRequest(Request<Object, ? extends PlacesRequest> request, Class<HttpJsonResponseT> responseClass)
  {
    // Always uses method 0 and passes no message body.
    return sendJsonRequest(0, request.getUrl(), request.getHeaders(), null, responseClass, request.getCancellationToken());
  }
  
  /** This client is never used as a provider. */
  @Override
  public Object get()
  {
    throw new NoSuchMethodError();
  }
}
