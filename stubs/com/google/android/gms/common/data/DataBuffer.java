// Stands in for Play services base's DataBuffer (an indexed, releasable result list).
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

public interface DataBuffer<T> extends Releasable, Iterable<T> {
    T get(int position);

    int getCount();
}
