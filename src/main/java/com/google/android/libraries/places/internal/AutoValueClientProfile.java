/*
 * Immutable value holder for a client's package name, version code and request source, with
 * field-by-field equality, hashing and a readable string form. The constructor stores the three
 * values and the getters return them unchanged.
 */
package com.google.android.libraries.places.internal;

/** Value implementation of {@link ClientProfile}. */
final class AutoValueClientProfile extends ClientProfile {

  AutoValueClientProfile(String packageName, int versionCode, ClientProfile.RequestSource requestSource) {
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.requestSource = requestSource;
  }

  private final String packageName;

  @Override
  public final String getPackageName() {
    return packageName;
  }

  private final int versionCode;

  @Override
  public final int getVersionCode() {
    return versionCode;
  }

  private final ClientProfile.RequestSource requestSource;

  @Override
  public final ClientProfile.RequestSource getRequestSource() {
    return requestSource;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ClientProfile with the same three values counts as equal, not only this class. The
    // comparison calls equals on packageName and requestSource, so both must be non-null.
    if (o instanceof ClientProfile) {
      ClientProfile that = (ClientProfile) o;
      return (this.packageName.equals(that.getPackageName()))
          && (this.versionCode == that.getVersionCode())
          && (this.requestSource.equals(that.getRequestSource()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each field in turn is folded in by multiplying by 1000003 and XOR-ing its hash. The fields
    // are the same three that equals compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= packageName.hashCode();
    h$ *= 1000003;
    h$ ^= versionCode;
    h$ *= 1000003;
    h$ ^= requestSource.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    return "ClientProfile{"
        + "packageName="
        + packageName
        + ", "
        + "versionCode="
        + versionCode
        + ", "
        + "requestSource="
        + requestSource
        + "}";
  }
}
