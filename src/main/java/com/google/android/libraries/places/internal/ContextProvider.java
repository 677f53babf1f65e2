/*
 * Supplies the application Context for dependency injection by taking a Context from a wrapped
 * provider and reducing it to its application Context. It also offers small shared helpers for
 * null-safe equality and for building a ToStringHelper.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;

public class ContextProvider
  implements javax.inject.Provider
{
  public final javax.inject.Provider<Context> contextProvider;
  
  public ContextProvider(javax.inject.Provider<Context> contextProvider)
  {
    this.contextProvider = contextProvider;
  }
  
  public static Context provideApplicationContext(Context context)
  {
    return dagger.internal.Preconditions.checkNotNull(JsonRequestClient.getApplicationContext(context), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static ContextProvider fromProvider(javax.inject.Provider<Context> contextProvider)
  {
    return new ContextProvider(contextProvider);
  }
  
  public static ToStringHelper toStringHelper(Object instance)
  {
    return new ToStringHelper(instance);
  }
  
  public static boolean equal(Object first, Object second)
  {
    // Null-safe: equal(null, null) is true, equal(null, x) is false, and otherwise the first
    // argument's equals decides.
    return first == second || first != null && first.equals(second);
  }
  
  public Context provide()
  {
    return provideApplicationContext(contextProvider.get());
  }
  
  @Override
  public Object get()
  {
    return provide();
  }
}
