/*
 * Presents a ListResult as a DataBuffer, reading its count, elements and iterator straight from
 * the held list; release and close do nothing, so there is nothing to free.
 */
package com.google.android.libraries.places.internal;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;

public class DataBufferWrapper<T> implements DataBuffer<T> {
  public ListResult dataHolder;

  public DataBufferWrapper(ListResult result) {
    this.dataHolder = result;
  }

  @Deprecated
  public final void close() {
    release();
  }

  @Deprecated
  public boolean isClosed() {
    return true;
  }

  @Override
  public T get(int index) {
    com.google.common.base.Preconditions.checkNotNull(this.dataHolder, "DataBuffer cannot be null.");
    // Valid indexes run from 0 to size minus one; for a list of 3, get(3) fails the state check.
    com.google.common.base.Preconditions.checkState(index >= 0 && index < this.dataHolder.size());
    return (T) this.dataHolder.get(index);
  }

  @Override
  public int getCount() {
    // A null holder counts as empty instead of failing.
    if (this.dataHolder == null) {
      return 0;
    }
    return this.dataHolder.size();
  }

  public Bundle getMetadata() {
    return null;
  }

  @Deprecated
  public Iterator<T> singleRefIterator() {
    return iterator();
  }

  @Override
  public void release() {}

  @Override
  public Iterator<T> iterator() {
    return this.dataHolder.iterator();
  }
}
