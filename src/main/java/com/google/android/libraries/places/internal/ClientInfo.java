/*
 * Usage-event message with the calling app's package name and version code. toBuilder wraps this
 * instance, and DEFAULT_INSTANCE is the shared empty message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: the calling app's package and version. */
public final class ClientInfo extends UsageMessage<ClientInfo, ClientInfo.Builder> {
  public static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();
  public String packageName;
  public int versionCode;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<ClientInfo, Builder> {
    Builder(ClientInfo message) {
      super(message);
    }
  }
}
