/*
 * Gathers a Context, a LocaleProvider and a ClientProfile and turns them into a ClientComponent.
 * It also holds static helpers for building a Volley RequestQueue and rewriting Status codes. Each
 * of the three values is set through a setter or its short alias, every setter refuses null, and
 * build only succeeds once all three are present.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.Status;

public class ClientComponentBuilder implements javax.inject.Provider {
  public Context context;
  public LocaleProvider provider;
  public ClientProfile module;

  public ClientComponentBuilder() {}

  public ClientComponentBuilder(byte unused) {
    this();
  }

  /** Maps the 9010-9013 error codes onto the status codes reported to callers. */
  public static int mapErrorCode(int inputCode) {
    // Example: 9010 becomes 9005, 9012 becomes 13, and any other code, such as 7, is returned as
    // is.
    switch (inputCode) {
      case 9010:
        return 9005;
      case 9011:
      case 9012:
      case 9013:
        return 13;
      default:
        return inputCode;
    }
  }

  public static RequestQueue provideRequestQueue(Context context) {
    // Fails fast with a NullPointerException if the module returns null, instead of handing a null
    // queue to callers.
    return dagger.internal.Preconditions.checkNotNull(RequestQueueModule.provideRequestQueue(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Status translateStatus(Status status) {
    // Builds a fresh Status with the mapped code and the original message; the input Status is not
    // changed.
    status = new Status(
        mapErrorCode(status.getStatusCode()), status.getStatusMessage());
    return status;
  }

  public ClientComponent build() {
    // Each check throws if its value was never set, so a partly filled builder cannot produce a
    // component.
    dagger.internal.Preconditions.checkBuilderRequirement(context, Context.class);
    dagger.internal.Preconditions.checkBuilderRequirement(provider, LocaleProvider.class);
    dagger.internal.Preconditions.checkBuilderRequirement(module, ClientProfile.class);
    return new ClientComponent(context, provider, module, (byte) 0);
  }

  public ClientComponentBuilder provider(LocaleProvider builderProvider) {
    return setProvider(builderProvider);
  }

  public ClientComponentBuilder module(ClientProfile builderModule) {
    return setModule(builderModule);
  }

  public ClientComponentBuilder context(Context builderContext) {
    return setContext(builderContext);
  }

  public ClientComponentBuilder setProvider(LocaleProvider builderProvider) {
    provider = dagger.internal.Preconditions.checkNotNull(builderProvider);
    return this;
  }

  public ClientComponentBuilder setModule(ClientProfile builderModule) {
    module = dagger.internal.Preconditions.checkNotNull(builderModule);
    return this;
  }

  /** The builder itself is never used as a provider. */
  @Override
  public Object get() {
    throw new NoSuchMethodError();
  }

  public ClientComponentBuilder setContext(Context builderContext) {
    this.context = dagger.internal.Preconditions.checkNotNull(builderContext);
    return this;
  }
}
