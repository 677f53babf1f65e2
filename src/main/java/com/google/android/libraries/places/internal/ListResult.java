/*
 * Holds an immutable copy of a result list together with a status code and an extras bundle. Index
 * access is bounds-checked and returns null instead of throwing: with three items, get(3) and
 * get(-1) both return null.
 */
package com.google.android.libraries.places.internal;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

public class ListResult implements javax.inject.Provider {
  public final List items;
  public final int statusCode;
  public final Bundle extras;

  public ListResult(List items, Bundle extras, int statusCode) {
    // Because the list is copied, later changes to the caller's list don't show up here.
    this.items = com.google.common.collect.ImmutableList.copyOf(items);
    this.extras = extras;
    this.statusCode = statusCode;
  }

  public int size() {
    if (items == null) {
      return 0;
    }
    return items.size();
  }

  public Object get(int index) {
    if (items == null || index < 0 || index >= items.size()) {
      return null;
    }
    return items.get(index);
  }

  @Override
  public final Object get() {
    throw new NoSuchMethodError();
  }

  public Iterator iterator() {
    if (items == null) {
      return null;
    }
    return items.iterator();
  }

  public List getItems() {
    return items;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Bundle getExtras() {
    return extras;
  }
}
