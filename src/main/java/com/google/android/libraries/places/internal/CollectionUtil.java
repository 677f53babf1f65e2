package com.google.android.libraries.places.internal;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Null-tolerant collection helpers. */
public final class CollectionUtil {
  private CollectionUtil() {}

  /** Adds a non-null item; returns whether it was added. */
  public static <T> boolean addToList(List<? super T> list, T item) {
    return item != null && list.add(item);
  }

  public static void addToSet(Set<CharSequence> set, Collection<? extends CharSequence> items) {
    if (items != null) {
      set.addAll(items);
    }
  }
}
