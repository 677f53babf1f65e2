/*
 * Turns the outcome of each Places call into usage messages and sends them through a
 * ClearcutLogger. Each log method builds from the inside out: an inner query message, then a
 * PlacesQuery or a PlacesEvent field, then the event, which goes to log. Next it builds a result
 * message, puts it in a NetworkRequestEvent with status and latency, and passes that to
 * logNetworkRequest. Every builder follows the same steps: copyOnWrite, field writes paired with
 * bitField flags, a one-time makeImmutable, then an isInitialized check. The class also maps task
 * exceptions to ApiException and picks contrasting colors.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

/**
 * Builds Places usage events from call results and hands each one to the logger. Each method logs
 * its client event before the matching network-request event.
 */
public class UsageLogger
    implements javax.inject.Provider {
  /**
   * The log methods use all three: logger receives serialized events, clientProfile goes on every
   * PlacesEvent, and localeProvider feeds newPlacesQuery.
   */
  public UsageLogger(ClearcutLogger logger, ClientProfile clientProfile, LocaleProvider localeProvider) {
    this.logger = logger;
    this.clientProfile = clientProfile;
    this.localeProvider = localeProvider;
  }

  /**
   * Sink for every serialized event; only log calls it.
   */
  public final ClearcutLogger logger;

  /**
   * Passed to PhotoResultBuilder.newEvent each time a PlacesEvent is started.
   */
  public final ClientProfile clientProfile;

  /**
   * Supplies the locale recorded on every PlacesQuery.
   */
  public final LocaleProvider localeProvider;

  // Linearizes an sRGB channel value.
  private static double linearize(double channel)
  {
    // Near-black channels are scaled linearly, and a power curve applies above the cut. Examples:
    // 0.0 gives 0.0, and 1.0 gives (1.055 / 1.055)^2.4 = 1.0.
    if (channel <= 0.03928) {
      return channel / 12.92;
    }
    return Math.pow((channel + 0.055) / 1.055, 2.4);
  }

  // Contrast ratio of two luminances, rounded to two decimals.
  private static double contrastRatio(double first, double second)
  {
    // The larger luminance goes over the smaller, each offset by 0.05. The ratio therefore runs
    // from 1.0 for equal colors to 21.0 for white against black: (1.0 + 0.05) / (0.0 + 0.05) =
    // 21.0.
    return Math.round((Math.max(first, second) + 0.05) / (Math.min(first, second) + 0.05) * 100.0) / 100.0;
  }

  // Relative luminance of a color.
  private static double luminance(int color)
  {
    // Channels are scaled from 0–255 to 0–1 and weighted, so green counts most: pure red gives
    // 0.2126, pure green 0.7152, pure blue 0.0722 and white 1.0.
    return linearize(Color.red(color) / 255.0) * 0.2126 + linearize(Color.green(color) / 255.0) * 0.7152 + linearize(Color.blue(color) / 255.0) * 0.0722;
  }

  // Keeps the preferred color if it contrasts enough with the background, otherwise the better-contrasting of the two.
  public static int contrastingColor(int background, int preferred, int alternative)
  {
    // Example on a white background: a black preferred color has a ratio of 21.0 and is kept at
    // once. A white preferred color has a ratio of 1.0, so a black alternative at 21.0 wins.
    double backgroundLuminance = luminance(background);
    double preferredContrast = contrastRatio(luminance(preferred), backgroundLuminance);
    if (preferredContrast > 3.0) {
      return preferred;
    }
    // The comparison is strict, so when the preferred ratio is at or below 3.0 and equals the
    // alternative's, the alternative is returned.
    if (preferredContrast > contrastRatio(luminance(alternative), backgroundLuminance)) {
      return preferred;
    }
    return alternative;
  }

  public static ClearcutLogger clearcutLogger(Context context)
  {
    // If ClearcutLoggerFactory.create returns null, this throws NullPointerException with the
    // message instead of returning it.
    return dagger.internal.Preconditions.checkNotNull(ClearcutLoggerFactory.create(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiException toApiException(Exception exception)
  {
    // A failed task may carry any exception. Ones that are not already ApiException are wrapped with status
    // code 13 and their message, so callers always get a status code.
    if (exception instanceof ApiException) {
      return (ApiException)exception;
    }
    return new ApiException(new Status(CommonStatusCodes.ERROR, exception.getMessage()));
  }

  /**
   * Callers pass only tasks that were not canceled, so a failed task carries an exception. That
   * exception is mapped through toApiException before its status code is read.
   */
  public <ResponseT extends PlacesResponse> NetworkRequestEvent.ResponseStatus networkStatus(Task<ResponseT> task)
  {
    if (task.isSuccessful()) {
      return NetworkRequestEvent.ResponseStatus.SUCCESS;
    }
    NetworkRequestEvent.ResponseStatus result;
    // Only NETWORK_ERROR and TIMEOUT have their own values. Every other code is logged as INVALID,
    // including the ERROR given to wrapped non-ApiException failures.
    switch (toApiException(task.getException()).getStatusCode())
    {
    default: 
      result = NetworkRequestEvent.ResponseStatus.INVALID;
      break;
    case CommonStatusCodes.NETWORK_ERROR: 
      result = NetworkRequestEvent.ResponseStatus.NETWORK_ERROR;
      break;
    case CommonStatusCodes.TIMEOUT: 
      result = NetworkRequestEvent.ResponseStatus.TIMEOUT;
    }
    return result;
  }

  /**
   * Starts a PlacesQuery builder with the locale fields filled in; callers add the query type and
   * their query message, then build it.
   */
  public PlacesQuery.Builder newPlacesQuery()
  {
    Locale locale = this.localeProvider.getLocale();
    Locale defaultLocale = Locale.getDefault();
    PlacesQuery.Builder builder = PlacesQuery.DEFAULT_INSTANCE.toBuilder();
    String localeName = locale.toString();
    builder.copyOnWrite();
    PlacesQuery request = builder.instance;
    if (localeName == null) {
      throw new NullPointerException();
    }
    request.bitField |= 0x2;
    request.locale = localeName;
    // The default locale is written only when it differs from the provider's locale. Example:
    // provider en_US with device default fr_FR fills both fields, while en_US for both sets only
    // locale.
    if (!locale.equals(defaultLocale))
    {
      String defaultLocaleName = defaultLocale.toString();
      builder.copyOnWrite();
      PlacesQuery updatedRequest = builder.instance;
      if (defaultLocaleName == null) {
        throw new NullPointerException();
      }
      updatedRequest.bitField |= 0x4;
      updatedRequest.defaultLocale = defaultLocaleName;
    }
    return builder;
  }

  public void logPhoto(Task<PhotoResult> task, long startTime, long endTime)
  {
    PhotoQuery.Builder photoBuilder = PhotoQuery.DEFAULT_INSTANCE.toBuilder();
    PhotoQuery.PhotoType photoType = PhotoQuery.PhotoType.PHOTO_IMAGE;
    // The builder starts from the shared DEFAULT_INSTANCE, so copyOnWrite is called before any
    // field of instance is written; every builder in this class keeps that order.
    photoBuilder.copyOnWrite();
    PhotoQuery photoQuery = photoBuilder.instance;
    if (photoType == null) {
      throw new NullPointerException();
    }
    // Each field write is paired with its flag in bitField, here and in every message below.
    photoQuery.bitField |= 0x1;
    photoQuery.photoType = photoType.number;
    // makeImmutable() runs at most once per builder, and isBuilt records that it has. The same guard
    // comes before every build below, and an isInitialized() result of false aborts.
    if (!photoBuilder.isBuilt)
    {
      photoBuilder.instance.makeImmutable();
      photoBuilder.isBuilt = true;
    }
    PhotoQuery photoQueryMessage = photoBuilder.instance;
    if (!photoQueryMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // The built PhotoQuery becomes a field of a PLACE_PHOTO_QUERY event.
    PlacesEvent.Builder eventBuilder = PhotoResultBuilder.newEvent(this.clientProfile).setEventType(PlacesEvent.EventType.PLACE_PHOTO_QUERY);
    eventBuilder.copyOnWrite();
    PlacesEvent event = eventBuilder.instance;
    if (photoQueryMessage == null) {
      throw new NullPointerException();
    }
    event.photoQuery = photoQueryMessage;
    event.bitField |= 0x200;
    if (!eventBuilder.isBuilt)
    {
      eventBuilder.instance.makeImmutable();
      eventBuilder.isBuilt = true;
    }
    PlacesEvent builtEvent = eventBuilder.instance;
    if (!builtEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    log(builtEvent);
    // Photo network events carry only type, status and latency, with no result message. The
    // latency is the clock difference: start 5,000 and end 5,320 log 320.
    NetworkRequestEvent.Builder networkBuilder = NetworkRequestEvent.newBuilder().setRequestType(NetworkRequestEvent.RequestType.GET_PHOTO).setStatus(networkStatus(task)).setLatencyMs((int)(endTime - startTime));
    if (!networkBuilder.isBuilt)
    {
      networkBuilder.instance.makeImmutable();
      networkBuilder.isBuilt = true;
    }
    NetworkRequestEvent builtNetworkEvent = networkBuilder.instance;
    if (!builtNetworkEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    logNetworkRequest(builtNetworkEvent);
  }

  /**
   * Logs a fetch by ID in two events: a PLACES_QUERY event whose PlacesQuery holds the requested
   * place fields, then a GET_PLACE_BY_ID network event with the requested and result counts.
   */
  public void logFetchPlace(PlaceDetailsParams request, Task<PlaceResultHolder> task, long startTime, long endTime)
  {
    FetchPlaceQuery.Builder queryBuilder = FetchPlaceQuery.DEFAULT_INSTANCE.toBuilder();
    queryBuilder.copyOnWrite();
    queryBuilder.instance.bitField |= 0x2;
    // PlaceFieldNames.of turns the request's place fields into names for the message.
    PlaceFields.Builder fieldsBuilder = PlaceFields.newBuilder().setNames(PlaceFieldNames.of(request.getPlaceFields()));
    if (!fieldsBuilder.isBuilt)
    {
      fieldsBuilder.instance.makeImmutable();
      fieldsBuilder.isBuilt = true;
    }
    PlaceFields fields = fieldsBuilder.instance;
    if (!fields.isInitialized()) {
      throw new UninitializedMessageException();
    }
    queryBuilder.copyOnWrite();
    FetchPlaceQuery query = queryBuilder.instance;
    if (fields == null) {
      throw new NullPointerException();
    }
    query.placeFields = fields;
    query.bitField |= 0x4;
    if (!queryBuilder.isBuilt)
    {
      queryBuilder.instance.makeImmutable();
      queryBuilder.isBuilt = true;
    }
    FetchPlaceQuery queryMessage = queryBuilder.instance;
    if (!queryMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // newPlacesQuery supplies the locale fields; the BY_ID type and the fetch query are added
    // here.
    PlacesQuery.Builder requestBuilder = newPlacesQuery().setQueryType(PlacesQuery.QueryType.BY_ID);
    requestBuilder.copyOnWrite();
    PlacesQuery placesRequest = requestBuilder.instance;
    if (queryMessage == null) {
      throw new NullPointerException();
    }
    placesRequest.fetchPlaceQuery = queryMessage;
    placesRequest.bitField |= 0x80;
    if (!requestBuilder.isBuilt)
    {
      requestBuilder.instance.makeImmutable();
      requestBuilder.isBuilt = true;
    }
    PlacesQuery placesRequestMessage = requestBuilder.instance;
    if (!placesRequestMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    PlacesEvent.Builder eventBuilder = PhotoResultBuilder.newEvent(this.clientProfile).setEventType(PlacesEvent.EventType.PLACES_QUERY).setPlacesQuery(placesRequestMessage);
    // The request's session token is attached as a string only when it is present.
    if (request.getSessionToken() != null) {
      eventBuilder.setSessionToken(request.getSessionToken().toString());
    }
    if (!eventBuilder.isBuilt)
    {
      eventBuilder.instance.makeImmutable();
      eventBuilder.isBuilt = true;
    }
    PlacesEvent builtEvent = eventBuilder.instance;
    if (!builtEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // The query event is logged before the task's outcome is examined, so it is sent on success
    // and on failure alike.
    log(builtEvent);
    int i;
    // A fetch by ID yields at most one place. requestedCount is always 1, and resultCount is 1 on
    // success and 0 on failure.
    if (task.isSuccessful()) {
      i = 1;
    } else {
      i = 0;
    }
    FetchPlaceResult.Builder resultBuilder = FetchPlaceResult.DEFAULT_INSTANCE.toBuilder();
    resultBuilder.copyOnWrite();
    FetchPlaceResult result = resultBuilder.instance;
    result.bitField |= 0x1;
    result.requestedCount = 1;
    resultBuilder.copyOnWrite();
    FetchPlaceResult updatedResult = resultBuilder.instance;
    updatedResult.bitField |= 0x2;
    updatedResult.resultCount = i;
    if (!resultBuilder.isBuilt)
    {
      resultBuilder.instance.makeImmutable();
      resultBuilder.isBuilt = true;
    }
    FetchPlaceResult resultMessage = resultBuilder.instance;
    if (!resultMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // The result is set directly on instance after copyOnWrite; status and latency are then added
    // through the builder's setters.
    NetworkRequestEvent.Builder networkBuilder = NetworkRequestEvent.newBuilder().setRequestType(NetworkRequestEvent.RequestType.GET_PLACE_BY_ID);
    networkBuilder.copyOnWrite();
    NetworkRequestEvent networkEvent = networkBuilder.instance;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.fetchPlaceResult = resultMessage;
    networkEvent.bitField |= 0x20;
    NetworkRequestEvent.Builder timedBuilder = networkBuilder.setStatus(networkStatus(task)).setLatencyMs((int)(endTime - startTime));
    if (!timedBuilder.isBuilt)
    {
      timedBuilder.instance.makeImmutable();
      timedBuilder.isBuilt = true;
    }
    NetworkRequestEvent builtNetworkEvent = timedBuilder.instance;
    if (!builtNetworkEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    logNetworkRequest(builtNetworkEvent);
  }

  /**
   * Logs an autocomplete call: the request's type filter goes into an AUTOCOMPLETE PlacesQuery,
   * and the prediction count goes into a GET_AUTOCOMPLETE_PREDICTIONS network event.
   */
  public void logAutocomplete(AutocompleteRequest request, Task<PredictionList> task, long startTime, long endTime)
  {
    TypeFilter.Builder filterBuilder = TypeFilter.DEFAULT_INSTANCE.toBuilder();
    // A type name is added only when the request's filter type is set. Either way a filter is built and
    // attached, since filterMessage is never null at the check below.
    if (request.getFilterType() != null)
    {
      // The enum constant's name is logged, not its web service value: CITIES gives "CITIES", not
      // "(cities)".
      String typeName = FilterTypeNames.of(request.getFilterType());
      filterBuilder.copyOnWrite();
      TypeFilter filter = filterBuilder.instance;
      if (typeName == null) {
        throw new NullPointerException();
      }
      // An unmodifiable types list is first replaced by a mutable copy from
      // UsageMessage.mutableCopy, so the add below can succeed.
      if (!filter.types.isModifiable()) {
        filter.types = UsageMessage.mutableCopy(filter.types);
      }
      filter.types.add(typeName);
    }
    if (!filterBuilder.isBuilt)
    {
      filterBuilder.instance.makeImmutable();
      filterBuilder.isBuilt = true;
    }
    TypeFilter filterMessage = filterBuilder.instance;
    if (!filterMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    AutocompleteQuery.Builder autocompleteBuilder = AutocompleteQuery.DEFAULT_INSTANCE.toBuilder();
    if (filterMessage != null)
    {
      autocompleteBuilder.copyOnWrite();
      AutocompleteQuery autocomplete = autocompleteBuilder.instance;
      if (filterMessage == null) {
        throw new NullPointerException();
      }
      autocomplete.typeFilter = filterMessage;
      autocomplete.bitField |= 0x4;
    }
    if (!autocompleteBuilder.isBuilt)
    {
      autocompleteBuilder.instance.makeImmutable();
      autocompleteBuilder.isBuilt = true;
    }
    AutocompleteQuery autocompleteMessage = autocompleteBuilder.instance;
    if (!autocompleteMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    PlacesQuery.Builder requestBuilder = newPlacesQuery().setQueryType(PlacesQuery.QueryType.AUTOCOMPLETE);
    requestBuilder.copyOnWrite();
    PlacesQuery placesRequest = requestBuilder.instance;
    if (autocompleteMessage == null) {
      throw new NullPointerException();
    }
    placesRequest.autocompleteQuery = autocompleteMessage;
    placesRequest.bitField |= 0x100;
    if (!requestBuilder.isBuilt)
    {
      requestBuilder.instance.makeImmutable();
      requestBuilder.isBuilt = true;
    }
    PlacesQuery placesRequestMessage = requestBuilder.instance;
    if (!placesRequestMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // As in logFetchPlace, the session token is added as a string only when the request has one.
    PlacesEvent.Builder eventBuilder = PhotoResultBuilder.newEvent(this.clientProfile).setEventType(PlacesEvent.EventType.PLACES_QUERY).setPlacesQuery(placesRequestMessage);
    if (request.getSessionToken() != null) {
      eventBuilder.setSessionToken(request.getSessionToken().toString());
    }
    if (!eventBuilder.isBuilt)
    {
      eventBuilder.instance.makeImmutable();
      eventBuilder.isBuilt = true;
    }
    PlacesEvent builtEvent = eventBuilder.instance;
    if (!builtEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    log(builtEvent);
    int i;
    // On success the count is the size of the returned prediction list, so five predictions log 5.
    // A failed task logs 0 and never calls getResult, which would throw.
    if (task.isSuccessful()) {
      i = task.getResult().getPredictions().size();
    } else {
      i = 0;
    }
    AutocompleteResult.Builder resultBuilder = AutocompleteResult.DEFAULT_INSTANCE.toBuilder();
    resultBuilder.copyOnWrite();
    AutocompleteResult result = resultBuilder.instance;
    result.bitField |= 0x1;
    result.predictionCount = i;
    if (!resultBuilder.isBuilt)
    {
      resultBuilder.instance.makeImmutable();
      resultBuilder.isBuilt = true;
    }
    AutocompleteResult resultMessage = resultBuilder.instance;
    if (!resultMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    NetworkRequestEvent.Builder networkBuilder = NetworkRequestEvent.newBuilder().setRequestType(NetworkRequestEvent.RequestType.GET_AUTOCOMPLETE_PREDICTIONS);
    networkBuilder.copyOnWrite();
    NetworkRequestEvent networkEvent = networkBuilder.instance;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.autocompleteResult = resultMessage;
    networkEvent.bitField |= 0x200;
    NetworkRequestEvent.Builder timedBuilder = networkBuilder.setStatus(networkStatus(task)).setLatencyMs((int)(endTime - startTime));
    if (!timedBuilder.isBuilt)
    {
      timedBuilder.instance.makeImmutable();
      timedBuilder.isBuilt = true;
    }
    NetworkRequestEvent builtNetworkEvent = timedBuilder.instance;
    if (!builtNetworkEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    logNetworkRequest(builtNetworkEvent);
  }

  /**
   * startTime marks the whole call, and estimateStartTime marks the moment a location was
   * obtained, or is -1 if none was. Example: start 1,000, location at 1,400 and end 1,900 log 900
   * on the current-place query and 500 on the ESTIMATE_PLACES_BY_LOCATION network event.
   */
  public void logCurrentPlace(PlaceTypeList request, Task<ResultList> task, long startTime, long estimateStartTime, long endTime)
  {
    CurrentPlaceQuery.ResultType resultType;
    // Success is recorded as NEARBY_SEARCH; any failure, including a failed location step, is
    // recorded as NO_RESULT.
    if (task.isSuccessful()) {
      resultType = CurrentPlaceQuery.ResultType.NEARBY_SEARCH;
    } else {
      resultType = CurrentPlaceQuery.ResultType.NO_RESULT;
    }
    CurrentPlaceQuery.Builder currentPlaceBuilder = CurrentPlaceQuery.DEFAULT_INSTANCE.toBuilder();
    PlaceFields.Builder fieldsBuilder = PlaceFields.newBuilder().setNames(PlaceFieldNames.of(request.getPlaceTypes()));
    if (!fieldsBuilder.isBuilt)
    {
      fieldsBuilder.instance.makeImmutable();
      fieldsBuilder.isBuilt = true;
    }
    PlaceFields fields = fieldsBuilder.instance;
    if (!fields.isInitialized()) {
      throw new UninitializedMessageException();
    }
    currentPlaceBuilder.copyOnWrite();
    CurrentPlaceQuery currentPlace = currentPlaceBuilder.instance;
    if (fields == null) {
      throw new NullPointerException();
    }
    currentPlace.placeFields = fields;
    currentPlace.bitField |= 0x8;
    // copyOnWrite is repeated before each of the three writes to the same builder.
    currentPlaceBuilder.copyOnWrite();
    CurrentPlaceQuery withLatency = currentPlaceBuilder.instance;
    withLatency.bitField |= 0x4;
    withLatency.latencyMs = (int)(endTime - startTime);
    currentPlaceBuilder.copyOnWrite();
    CurrentPlaceQuery withResultType = currentPlaceBuilder.instance;
    if (resultType == null) {
      throw new NullPointerException();
    }
    withResultType.bitField |= 0x2;
    withResultType.resultType = resultType.number;
    if (!currentPlaceBuilder.isBuilt)
    {
      currentPlaceBuilder.instance.makeImmutable();
      currentPlaceBuilder.isBuilt = true;
    }
    CurrentPlaceQuery currentPlaceMessage = currentPlaceBuilder.instance;
    if (!currentPlaceMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    // Unlike the other query events, this is a GET_CURRENT_PLACE event that holds the query
    // directly, with no PlacesQuery and so no locale fields.
    PlacesEvent.Builder eventBuilder = PhotoResultBuilder.newEvent(this.clientProfile).setEventType(PlacesEvent.EventType.GET_CURRENT_PLACE);
    eventBuilder.copyOnWrite();
    PlacesEvent event = eventBuilder.instance;
    if (currentPlaceMessage == null) {
      throw new NullPointerException();
    }
    event.currentPlaceQuery = currentPlaceMessage;
    event.bitField |= 0x400;
    if (!eventBuilder.isBuilt)
    {
      eventBuilder.instance.makeImmutable();
      eventBuilder.isBuilt = true;
    }
    PlacesEvent builtEvent = eventBuilder.instance;
    if (!builtEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    log(builtEvent);
    // No estimate request was made.
    if (estimateStartTime == -1L) {
      return;
    }
    int k;
    if (task.isSuccessful()) {
      // Counts the likelihood results of a successful task; a failure logs 0.
      k = task.getResult().getResults().size();
    } else {
      k = 0;
    }
    LikelihoodResult.Builder resultBuilder = LikelihoodResult.DEFAULT_INSTANCE.toBuilder();
    resultBuilder.copyOnWrite();
    LikelihoodResult result = resultBuilder.instance;
    result.bitField |= 0x1;
    result.resultCount = k;
    if (!resultBuilder.isBuilt)
    {
      resultBuilder.instance.makeImmutable();
      resultBuilder.isBuilt = true;
    }
    LikelihoodResult resultMessage = resultBuilder.instance;
    if (!resultMessage.isInitialized()) {
      throw new UninitializedMessageException();
    }
    NetworkRequestEvent.Builder networkBuilder = NetworkRequestEvent.newBuilder().setRequestType(NetworkRequestEvent.RequestType.ESTIMATE_PLACES_BY_LOCATION);
    networkBuilder.copyOnWrite();
    NetworkRequestEvent networkEvent = networkBuilder.instance;
    if (resultMessage == null) {
      throw new NullPointerException();
    }
    networkEvent.likelihoodResult = resultMessage;
    networkEvent.bitField |= 0x80;
    // Network latency is measured from estimateStartTime, so the time spent getting a location is
    // left out.
    NetworkRequestEvent.Builder timedBuilder = networkBuilder.setStatus(networkStatus(task)).setLatencyMs((int)(endTime - estimateStartTime));
    if (!timedBuilder.isBuilt)
    {
      timedBuilder.instance.makeImmutable();
      timedBuilder.isBuilt = true;
    }
    NetworkRequestEvent builtNetworkEvent = timedBuilder.instance;
    if (!builtNetworkEvent.isInitialized()) {
      throw new UninitializedMessageException();
    }
    logNetworkRequest(builtNetworkEvent);
  }

  /**
   * Wraps a built NetworkRequestEvent in a NETWORK_REQUEST_EVENT PlacesEvent for the current
   * client profile and logs it. A null event throws NullPointerException before anything is
   * logged, and an uninitialized one throws UninitializedMessageException.
   */
  public void logNetworkRequest(NetworkRequestEvent networkEvent)
  {
    PlacesEvent.Builder eventBuilder = PhotoResultBuilder.newEvent(this.clientProfile)
        .setEventType(PlacesEvent.EventType.NETWORK_REQUEST_EVENT);
    eventBuilder.copyOnWrite();
    PlacesEvent event = eventBuilder.instance;
    if (networkEvent != null)
    {
      event.networkRequestEvent = networkEvent;
      event.bitField |= 0x800000;
      if (!eventBuilder.isBuilt)
      {
        eventBuilder.instance.makeImmutable();
        eventBuilder.isBuilt = true;
      }
      PlacesEvent builtEvent = eventBuilder.instance;
      if (builtEvent.isInitialized())
      {
        log(builtEvent);
      }
      else
      {
        throw new UninitializedMessageException();
      }
    }
    else
    {
      throw new NullPointerException();
    }
  }

  public void log(PlacesEvent event)
  {
    // Every event passes through here. PhotoResultBuilder.wrap wraps it under the PLACES log source before the logger
    // receives it.
    EncodableMessage wrappedEvent = PhotoResultBuilder.wrap(event);
    // The wrapped message is serialized to bytes, and the ClearcutLogger builds and sends one
    // event from them.
    this.logger.newEvent(wrappedEvent.toByteArray()).log();
  }

  /**
   * Any call throws NoSuchMethodError; instances come from the constructor.
   */
  @Override
  public Object get()
  {
    throw new NoSuchMethodError();
  }
}
