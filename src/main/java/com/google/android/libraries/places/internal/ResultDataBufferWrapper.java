/*
 * Wraps a DataBufferWrapper result inside a Play services Response and forwards every DataBuffer
 * call, such as get, getCount, iterator and release, to that result. Callers can therefore use the
 * response itself as the buffer. It holds no state of its own beyond the result kept by Response.
 */
package com.google.android.libraries.places.internal;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;

public class ResultDataBufferWrapper<T, R extends DataBufferWrapper<T> & com.google.android.gms.common.api.Result>
  extends com.google.android.gms.common.api.Response<R>
  implements DataBuffer<T>
{
  public ResultDataBufferWrapper() {}
  
  public ResultDataBufferWrapper(R response)
  {
    super(response);
  }
  
  public void close()
  {
    ((DataBufferWrapper)getResult()).close();
  }
  
  @Override
  public T get(int index)
  {
    // Index checks and the empty-holder rule come from DataBufferWrapper, since calls are passed
    // straight through.
    return (T)((DataBufferWrapper)getResult()).get(index);
  }
  
  @Override
  public int getCount()
  {
    return ((DataBufferWrapper)getResult()).getCount();
  }
  
  public Bundle getMetadata()
  {
    return ((DataBufferWrapper)getResult()).getMetadata();
  }
  
  public boolean isClosed()
  {
    return ((DataBufferWrapper)getResult()).isClosed();
  }
  
  @Override
  public Iterator<T> iterator()
  {
    return ((DataBufferWrapper)getResult()).iterator();
  }
  
  @Override
  public void release()
  {
    ((DataBufferWrapper)getResult()).release();
  }
  
  public Iterator<T> singleRefIterator()
  {
    return ((DataBufferWrapper)getResult()).singleRefIterator();
  }
}
