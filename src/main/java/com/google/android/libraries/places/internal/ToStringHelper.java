/*
 * Builds a readable string such as Name{a=1, b=2} by collecting name=value pairs, in insertion
 * order, through chained add calls. toString then joins them under the instance's simple class
 * name.
 */
package com.google.android.libraries.places.internal;

import java.util.ArrayList;
import java.util.List;

public final class ToStringHelper
{
  private final Object instance;
  private final List<String> fields;
  
  ToStringHelper(Object instance)
  {
    this.instance = com.google.common.base.Preconditions.checkNotNull(instance);
    fields = new ArrayList();
  }
  
  public final ToStringHelper add(String name, Object value)
  {
    List<String> fieldList = fields;
    String checkedName = com.google.common.base.Preconditions.checkNotNull(name);
    // A null value prints as null; only the name must be non-null.
    String valueString = String.valueOf(value);
    int capacity = String.valueOf(checkedName).length() + 1 + String.valueOf(valueString).length();
    fieldList.add(new StringBuilder(capacity).append(checkedName).append("=").append(valueString).toString());
    return this;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder(100).append(instance.getClass().getSimpleName()).append('{');
    int size = fields.size();
    for (int i = 0; i < size; i++)
    {
      builder.append(fields.get(i));
      // Separators go only between entries, so no fields yields Name{} and a single field has no
      // trailing comma.
      if (i < size - 1)
      {
        builder.append(", ");
      }
    }
    return builder.append('}').toString();
  }
}
