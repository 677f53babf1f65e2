package com.google.android.libraries.places.internal;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

/**
 * Builds Places usage events from call results and hands each one to logger a. Each method logs
 * its client event before the matching network-request event.
 */
public class gz
    implements javax.inject.Provider {
  public gz(ClearcutLogger logger, ClientProfile clientProfile, LocaleProvider localeProvider) {
    this.a = logger;
    this.b = clientProfile;
    this.c = localeProvider;
  }

  public final ClearcutLogger a;

  public final ClientProfile b;

  public final LocaleProvider c;

  // Linearizes an sRGB channel value.
  private static double a(double channel)
  {
    // The channel is in 0..1. At or below 0.03928 the curve is linear, so 0.03 gives about
    // 0.00232. Above it the power branch applies, and 1.0 gives exactly 1.0.
    if (channel <= 0.03928) {
      return channel / 12.92;
    }
    return Math.pow((channel + 0.055) / 1.055, 2.4);
  }

  // Contrast ratio of two luminances, rounded to two decimals.
  private static double a(double first, double second)
  {
    // The 0.05 offset keeps black from dividing by zero. White against black gives 1.05 / 0.05 =
    // 21.0, and two equal colors give 1.0. Argument order does not matter.
    return Math.round((Math.max(first, second) + 0.05) / (Math.min(first, second) + 0.05) * 100.0) / 100.0;
  }

  // Relative luminance of a color.
  private static double a(int color)
  {
    // The weights sum to 1, so the result stays in 0..1. Alpha is ignored.
    return a(Color.red(color) / 255.0) * 0.2126 + a(Color.green(color) / 255.0) * 0.7152 + a(Color.blue(color) / 255.0) * 0.0722;
  }

  // Keeps the preferred color if it contrasts enough with the background, otherwise the better-contrasting of the two.
  public static int a(int background, int preferred, int alternative)
  {
    double backgroundLuminance = a(background);
    double preferredContrast = a(a(preferred), backgroundLuminance);
    // The test is strictly above 3.0, so a ratio of exactly 3.0 falls through to the comparison.
    if (preferredContrast > 3.0) {
      return preferred;
    }
    // On a tie the alternative wins. The alternative is returned even if it also falls short of
    // 3.0.
    if (preferredContrast > a(a(alternative), backgroundLuminance)) {
      return preferred;
    }
    return alternative;
  }

  public static ClearcutLogger a(Context context)
  {
    return dagger.internal.Preconditions.checkNotNull(gy.a(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiException a(Exception exception)
  {
    // A failed task may carry any exception. Ones that are not already ApiException are wrapped with status
    // code 13 and their message, so callers always get a status code.
    if (exception instanceof ApiException) {
      return (ApiException)exception;
    }
    return new ApiException(new Status(13, exception.getMessage()));
  }

  public <ResponseT extends PlacesResponse> hx.c_2 a(Task<ResponseT> task)
  {
    // Success is decided before the exception is read. Codes other than 7 and 15 log as INVALID,
    // including the 13 given to wrapped exceptions.
    if (task.isSuccessful()) {
      return hx.c_2.SUCCESS;
    }
    hx.c_2 result;
    switch (a(task.getException()).getStatusCode())
    {
    default: 
      result = hx.c_2.INVALID;
      break;
    case 7: 
      result = hx.c_2.NETWORK_ERROR;
      break;
    case 15: 
      result = hx.c_2.TIMEOUT;
    }
    return result;
  }

  public iz.a_2 a()
  {
    // The provider's locale is always sent under bit 0x2. The device default is added under bit
    // 0x4 only when it differs, so a matching default is not sent twice. The builder is returned
    // unbuilt so callers can set the request type.
    Locale locale = this.c.getLocale();
    Locale defaultLocale = Locale.getDefault();
    iz.a_2 builder = (iz.a_2)iz.j.f();
    String localeName = locale.toString();
    builder.b();
    iz request = (iz)builder.a;
    if (localeName == null) {
      throw new NullPointerException();
    }
    request.a |= 0x2;
    request.c = localeName;
    if (!locale.equals(defaultLocale))
    {
      String defaultLocaleName = defaultLocale.toString();
      builder.b();
      iz updatedRequest = (iz)builder.a;
      if (defaultLocaleName == null) {
        throw new NullPointerException();
      }
      updatedRequest.a |= 0x4;
      updatedRequest.d = defaultLocaleName;
    }
    return builder;
  }

  public void a(Task<PhotoResult> task, long startTime, long endTime)
  {
    iv.a_2 photoBuilder = (iv.a_2)iv.c.f();
    iv.b_2 photoType = iv.b_2.PHOTO_IMAGE;
    photoBuilder.b();
    iv photoQuery = (iv)photoBuilder.a;
    if (photoType == null) {
      throw new NullPointerException();
    }
    photoQuery.a |= 0x1;
    photoQuery.b = photoType.b;
    // e() runs at most once per builder, and flag b records that it has. The same guard comes
    // before every build below, and a g() result of false aborts with mn.
    if (!photoBuilder.b)
    {
      photoBuilder.a.e();
      photoBuilder.b = true;
    }
    ke<iv, iv.a_2> builtPhotoQuery = (ke)photoBuilder.a;
    if (!builtPhotoQuery.g()) {
      throw new mn();
    }
    iv photoQueryMessage = (iv)(ke)builtPhotoQuery;
    il.a_2 eventBuilder = ha.a(this.b).a(il.b_2.PLACE_PHOTO_QUERY);
    eventBuilder.b();
    il event = (il)eventBuilder.a;
    if (photoQueryMessage == null) {
      throw new NullPointerException();
    }
    event.g = photoQueryMessage;
    event.a |= 0x200;
    if (!eventBuilder.b)
    {
      eventBuilder.a.e();
      eventBuilder.b = true;
    }
    ke<il, il.a_2> builtEvent = (ke)eventBuilder.a;
    if (!builtEvent.g()) {
      throw new mn();
    }
    a((il)(ke)builtEvent);
    // The long duration is narrowed to int, so differences beyond the int range wrap. The photo
    // network event records only status and duration, with no result size.
    ke.a_2 networkBuilder = hx.a().a(hx.b_2.GET_PHOTO).a(a(task)).a((int)(endTime - startTime));
    if (!networkBuilder.b)
    {
      networkBuilder.a.e();
      networkBuilder.b = true;
    }
    ke builtNetworkEvent = (ke)networkBuilder.a;
    if (!builtNetworkEvent.g()) {
      throw new mn();
    }
    a((hx)(ke)builtNetworkEvent);
  }

  public void a(PlaceDetailsParams request, Task<PlaceResultHolder> task, long startTime, long endTime)
  {
    iq.a_2 queryBuilder = (iq.a_2)iq.c.f();
    queryBuilder.b();
    ((iq)queryBuilder.a).a |= 0x2;
    ke.a_2 fieldsBuilder = iy.a().a(aq.a(request.getPlaceFields()));
    if (!fieldsBuilder.b)
    {
      fieldsBuilder.a.e();
      fieldsBuilder.b = true;
    }
    ke builtFields = (ke)fieldsBuilder.a;
    if (!builtFields.g()) {
      throw new mn();
    }
    iy fields = (iy)(ke)builtFields;
    queryBuilder.b();
    iq query = (iq)queryBuilder.a;
    if (fields == null) {
      throw new NullPointerException();
    }
    query.b = fields;
    query.a |= 0x4;
    if (!queryBuilder.b)
    {
      queryBuilder.a.e();
      queryBuilder.b = true;
    }
    ke<iq, iq.a_2> builtQuery = (ke)queryBuilder.a;
    if (!builtQuery.g()) {
      throw new mn();
    }
    iq queryMessage = (iq)(ke)builtQuery;
    iz.a_2 requestBuilder = a().a(iz.b_2.BY_ID);
    requestBuilder.b();
    iz placesRequest = (iz)requestBuilder.a;
    if (queryMessage == null) {
      throw new NullPointerException();
    }
    placesRequest.h = queryMessage;
    placesRequest.a |= 0x80;
    if (!requestBuilder.b)
    {
      requestBuilder.a.e();
      requestBuilder.b = true;
    }
    ke<iz, iz.a_2> builtRequest = (ke)requestBuilder.a;
    if (!builtRequest.g()) {
      throw new mn();
    }
    iz placesRequestMessage = (iz)(ke)builtRequest;
    il.a_2 eventBuilder = ha.a(this.b).a(il.b_2.PLACES_QUERY).a(placesRequestMessage);
    // The request's session token is attached as a string only when it is present.
    if (request.getSessionToken() != null) {
      eventBuilder.a(request.getSessionToken().toString());
    }
    if (!eventBuilder.b)
    {
      eventBuilder.a.e();
      eventBuilder.b = true;
    }
    ke<il, il.a_2> builtEvent = (ke)eventBuilder.a;
    if (!builtEvent.g()) {
      throw new mn();
    }
    a((il)(ke)builtEvent);
    int i;
    // A fetch by ID yields at most one place. b is always 1, and c is 1 on success and 0 on
    // failure.
    if (task.isSuccessful()) {
      i = 1;
    } else {
      i = 0;
    }
    hw.a_2 resultBuilder = (hw.a_2)hw.d.f();
    resultBuilder.b();
    hw result = (hw)resultBuilder.a;
    result.a |= 0x1;
    result.b = 1;
    resultBuilder.b();
    hw updatedResult = (hw)resultBuilder.a;
    updatedResult.a |= 0x2;
    updatedResult.c = i;
    if (!resultBuilder.b)
    {
      resultBuilder.a.e();
      resultBuilder.b = true;
    }
    ke<hw, hw.a_2> builtResult = (ke)resultBuilder.a;
    if (!builtResult.g()) {
      throw new mn();
    }
    hw resultMessage = (hw)(ke)builtResult;
    hx.a_2 networkBuilder = hx.a().a(hx.b_2.GET_PLACE_BY_ID);
    networkBuilder.b();
    hx networkEvent = (hx)networkBuilder.a;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.e = resultMessage;
    networkEvent.a |= 0x20;
    ke.a_2 timedBuilder = networkBuilder.a(a(task)).a((int)(endTime - startTime));
    if (!timedBuilder.b)
    {
      timedBuilder.a.e();
      timedBuilder.b = true;
    }
    ke builtNetworkEvent = (ke)timedBuilder.a;
    if (!builtNetworkEvent.g()) {
      throw new mn();
    }
    a((hx)(ke)builtNetworkEvent);
  }

  public void a(AutocompleteRequest request, Task<PredictionList> task, long startTime, long endTime)
  {
    ic.a_2 filterBuilder = (ic.a_2)ic.c.f();
    // A type name is added only when the request's filter type is set. Either way a filter is built and
    // attached, since filterMessage is never null at the check below.
    if (request.getFilterType() != null)
    {
      String typeName = ar.a(request.getFilterType());
      filterBuilder.b();
      ic filter = (ic)filterBuilder.a;
      if (typeName == null) {
        throw new NullPointerException();
      }
      if (!filter.b.a()) {
        filter.b = ke.a(filter.b);
      }
      filter.b.add(typeName);
    }
    if (!filterBuilder.b)
    {
      filterBuilder.a.e();
      filterBuilder.b = true;
    }
    ke<ic, ic.a_2> builtFilter = (ke)filterBuilder.a;
    if (!builtFilter.g()) {
      throw new mn();
    }
    ic filterMessage = (ic)(ke)builtFilter;
    if_.a_2 autocompleteBuilder = (if_.a_2)if_.d.f();
    if (filterMessage != null)
    {
      autocompleteBuilder.b();
      if_ autocomplete = (if_)autocompleteBuilder.a;
      if (filterMessage == null) {
        throw new NullPointerException();
      }
      autocomplete.c = filterMessage;
      autocomplete.a |= 0x4;
    }
    if (!autocompleteBuilder.b)
    {
      autocompleteBuilder.a.e();
      autocompleteBuilder.b = true;
    }
    ke<if_, if_.a_2> builtAutocomplete = (ke)autocompleteBuilder.a;
    if (!builtAutocomplete.g()) {
      throw new mn();
    }
    if_ autocompleteMessage = (if_)(ke)builtAutocomplete;
    iz.a_2 requestBuilder = a().a(iz.b_2.AUTOCOMPLETE);
    requestBuilder.b();
    iz placesRequest = (iz)requestBuilder.a;
    if (autocompleteMessage == null) {
      throw new NullPointerException();
    }
    placesRequest.i = autocompleteMessage;
    placesRequest.a |= 0x100;
    if (!requestBuilder.b)
    {
      requestBuilder.a.e();
      requestBuilder.b = true;
    }
    ke<iz, iz.a_2> builtRequest = (ke)requestBuilder.a;
    if (!builtRequest.g()) {
      throw new mn();
    }
    iz placesRequestMessage = (iz)(ke)builtRequest;
    il.a_2 eventBuilder = ha.a(this.b).a(il.b_2.PLACES_QUERY).a(placesRequestMessage);
    if (request.getSessionToken() != null) {
      eventBuilder.a(request.getSessionToken().toString());
    }
    if (!eventBuilder.b)
    {
      eventBuilder.a.e();
      eventBuilder.b = true;
    }
    ke<il, il.a_2> builtEvent = (ke)eventBuilder.a;
    if (!builtEvent.g()) {
      throw new mn();
    }
    a((il)(ke)builtEvent);
    int i;
    // The prediction count is read only from a successful task. Failures record 0.
    if (task.isSuccessful()) {
      i = task.getResult().getPredictions().size();
    } else {
      i = 0;
    }
    hv.a_2 resultBuilder = (hv.a_2)hv.c.f();
    resultBuilder.b();
    hv result = (hv)resultBuilder.a;
    result.a |= 0x1;
    result.b = i;
    if (!resultBuilder.b)
    {
      resultBuilder.a.e();
      resultBuilder.b = true;
    }
    ke<hv, hv.a_2> builtResult = (ke)resultBuilder.a;
    if (!builtResult.g()) {
      throw new mn();
    }
    hv resultMessage = (hv)(ke)builtResult;
    hx.a_2 networkBuilder = hx.a().a(hx.b_2.GET_AUTOCOMPLETE_PREDICTIONS);
    networkBuilder.b();
    hx networkEvent = (hx)networkBuilder.a;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.g = resultMessage;
    networkEvent.a |= 0x200;
    ke.a_2 timedBuilder = networkBuilder.a(a(task)).a((int)(endTime - startTime));
    if (!timedBuilder.b)
    {
      timedBuilder.a.e();
      timedBuilder.b = true;
    }
    ke builtNetworkEvent = (ke)timedBuilder.a;
    if (!builtNetworkEvent.g()) {
      throw new mn();
    }
    a((hx)(ke)builtNetworkEvent);
  }

  /**
   * An estimateStartTime of -1 logs only the current-place event. Otherwise the estimate network
   * event uses its own duration.
   */
  public void a(PlaceTypeList request, Task<ResultList> task, long startTime, long estimateStartTime, long endTime)
  {
    is.b_2 resultType;
    if (task.isSuccessful()) {
      resultType = is.b_2.NEARBY_SEARCH;
    } else {
      resultType = is.b_2.NO_RESULT;
    }
    is.a_2 currentPlaceBuilder = (is.a_2)is.e.f();
    ke.a_2 fieldsBuilder = iy.a().a(aq.a(request.getPlaceTypes()));
    if (!fieldsBuilder.b)
    {
      fieldsBuilder.a.e();
      fieldsBuilder.b = true;
    }
    ke builtFields = (ke)fieldsBuilder.a;
    if (!builtFields.g()) {
      throw new mn();
    }
    iy fields = (iy)(ke)builtFields;
    currentPlaceBuilder.b();
    is currentPlace = (is)currentPlaceBuilder.a;
    if (fields == null) {
      throw new NullPointerException();
    }
    currentPlace.d = fields;
    currentPlace.a |= 0x8;
    currentPlaceBuilder.b();
    is withLatency = (is)currentPlaceBuilder.a;
    withLatency.a |= 0x4;
    // This latency covers endTime - startTime. For example, start 1000, estimate start 1200 and
    // end 1500 give 500 here and 300 on the estimate network event.
    withLatency.c = (int)(endTime - startTime);
    currentPlaceBuilder.b();
    is withResultType = (is)currentPlaceBuilder.a;
    if (resultType == null) {
      throw new NullPointerException();
    }
    withResultType.a |= 0x2;
    withResultType.b = resultType.c;
    if (!currentPlaceBuilder.b)
    {
      currentPlaceBuilder.a.e();
      currentPlaceBuilder.b = true;
    }
    ke<is, is.a_2> builtCurrentPlace = (ke)currentPlaceBuilder.a;
    if (!builtCurrentPlace.g()) {
      throw new mn();
    }
    is currentPlaceMessage = (is)(ke)builtCurrentPlace;
    il.a_2 eventBuilder = ha.a(this.b).a(il.b_2.GET_CURRENT_PLACE);
    eventBuilder.b();
    il event = (il)eventBuilder.a;
    if (currentPlaceMessage == null) {
      throw new NullPointerException();
    }
    event.h = currentPlaceMessage;
    event.a |= 0x400;
    if (!eventBuilder.b)
    {
      eventBuilder.a.e();
      eventBuilder.b = true;
    }
    ke<il, il.a_2> builtEvent = (ke)eventBuilder.a;
    if (!builtEvent.g()) {
      throw new mn();
    }
    a((il)(ke)builtEvent);
    // No estimate request was made.
    if (estimateStartTime == -1L) {
      return;
    }
    int k;
    if (task.isSuccessful()) {
      k = task.getResult().getResults().size();
    } else {
      k = 0;
    }
    hu.a_2 resultBuilder = (hu.a_2)hu.c.f();
    resultBuilder.b();
    hu result = (hu)resultBuilder.a;
    result.a |= 0x1;
    result.b = k;
    if (!resultBuilder.b)
    {
      resultBuilder.a.e();
      resultBuilder.b = true;
    }
    ke<hu, hu.a_2> builtResult = (ke)resultBuilder.a;
    if (!builtResult.g()) {
      throw new mn();
    }
    hu resultMessage = (hu)(ke)builtResult;
    hx.a_2 networkBuilder = hx.a().a(hx.b_2.ESTIMATE_PLACES_BY_LOCATION);
    networkBuilder.b();
    hx networkEvent = (hx)networkBuilder.a;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.f = resultMessage;
    networkEvent.a |= 0x80;
    ke.a_2 timedBuilder = networkBuilder.a(a(task)).a((int)(endTime - estimateStartTime));
    if (!timedBuilder.b)
    {
      timedBuilder.a.e();
      timedBuilder.b = true;
    }
    ke builtNetworkEvent = (ke)timedBuilder.a;
    if (!builtNetworkEvent.g()) {
      throw new mn();
    }
    a((hx)(ke)builtNetworkEvent);
  }

  public void a(hx networkEvent)
  {
    // A null networkEvent throws NullPointerException before anything is logged.
    il.a_2 eventBuilder = ha.a(this.b)
        .a(il.b_2.NETWORK_REQUEST_EVENT);
    eventBuilder.b();
    il event = (il)eventBuilder.a;
    if (networkEvent != null)
    {
      event.j = networkEvent;
      event.a |= 0x800000;
      if (!eventBuilder.b)
      {
        eventBuilder.a.e();
        eventBuilder.b = true;
      }
      ke<il, il.a_2> builtEvent = (ke)eventBuilder.a;
      if (builtEvent.g())
      {
        a((il)(ke)builtEvent);
      }
      else
      {
        throw new mn();
      }
    }
    else
    {
      throw new NullPointerException();
    }
  }

  public void a(il event)
  {
    // Every event passes through here. ha.a wraps it under the PLACES log source before logger a
    // receives it.
    jd wrappedEvent = ha.a(event);
    this.a.newEvent(wrappedEvent.c()).log();
  }

  @Override
  public Object get()
  {
    throw new NoSuchMethodError();
  }
}
