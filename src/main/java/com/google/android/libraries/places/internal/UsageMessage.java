package com.google.android.libraries.places.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the usage-event messages: a bit field of set fields, a copy-on-write builder and a text
 * encoding of the fields for the Clearcut sink.
 */
public abstract class UsageMessage<M extends UsageMessage<M, B>, B extends UsageMessage.Builder<M, B>> implements EncodableMessage, Cloneable {
  public int bitField;

  /** A new builder over a copy of this message. */
  public abstract B toBuilder();

  /** Makes the message immutable; the builders never change a built message. */
  public void makeImmutable() {}

  /** Whether required fields are set; these messages have none. */
  public boolean isInitialized() {
    return true;
  }

  static <E> RepeatedField<E> mutableCopy(RepeatedField<E> list) {
    RepeatedField<E> copy = new RepeatedField<>(list);
    copy.modifiable = true;
    return copy;
  }

  @SuppressWarnings("unchecked")
  M copy() {
    try {
      return (M) clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public byte[] toByteArray() {
    return toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public String toString() {
    ToStringHelper helper = ContextProvider.toStringHelper(this);
    for (Class<?> c = getClass(); c != UsageMessage.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          try {
            helper.add(field.getName(), field.get(this));
          } catch (IllegalAccessException e) {
            throw new AssertionError(e);
          }
        }
      }
    }
    return helper.add("bitField", bitField).toString();
  }

  /** Builder over a copy of the message, copied again on change once it was built. */
  public static class Builder<M extends UsageMessage<M, B>, B extends Builder<M, B>> {
    public M instance;
    public boolean isBuilt;

    protected Builder(M message) {
      instance = message.copy();
    }

    public void copyOnWrite() {
      if (isBuilt) {
        instance = instance.copy();
        isBuilt = false;
      }
    }
  }

  /** A repeated field that may be changed in place only when it is modifiable. */
  public static final class RepeatedField<E> extends ArrayList<E> {
    boolean modifiable;

    RepeatedField() {}

    RepeatedField(Collection<E> items) {
      super(items);
    }

    public boolean isModifiable() {
      return modifiable;
    }
  }
}
