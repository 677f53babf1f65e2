package com.google.android.libraries.places.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/** Access-ordered map that keeps at most the 10 most recently used entries. */
final class RecentIdCache extends LinkedHashMap<Long, Integer> {
  RecentIdCache(int initialCapacity, float loadFactor, boolean accessOrder) {
    super(/* initialCapacity= */ 16, /* loadFactor= */ 0.75f, /* accessOrder= */ true);
  }

  @Override
  protected final boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
    // Because access order is always on, inserting an 11th entry evicts the least recently
    // accessed one.
    return size() > 10;
  }
}
