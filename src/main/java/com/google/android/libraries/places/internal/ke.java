package com.google.android.libraries.places.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the usage-event messages: a bit field a of set fields, a copy-on-write builder and a text
 * encoding of the fields for the Clearcut sink.
 */
public abstract class ke<M extends ke<M, B>, B extends ke.a_2<M, B>> implements jd, Cloneable {
  public int a;

  /** A new builder over a copy of this message. */
  public abstract B f();

  /** Makes the message immutable; the builders never change a built message. */
  public void e() {}

  /** Whether required fields are set; these messages have none. */
  public boolean g() {
    return true;
  }

  static <E> b_2<E> a(b_2<E> list) {
    b_2<E> copy = new b_2<>(list);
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
  public byte[] c() {
    return toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public String toString() {
    ToStringHelper helper = ContextProvider.toStringHelper(this);
    for (Class<?> c = getClass(); c != ke.class; c = c.getSuperclass()) {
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
    return helper.add("a", a).toString();
  }

  /** Builder: a is the message being built, b whether it was built (then copied on change). */
  public static class a_2<M extends ke<M, B>, B extends a_2<M, B>> {
    public M a;
    public boolean b;

    protected a_2(M message) {
      a = message.copy();
    }

    public void b() {
      if (b) {
        a = a.copy();
        b = false;
      }
    }
  }

  /** A repeated field; a() tells whether it may be changed in place. */
  public static final class b_2<E> extends ArrayList<E> {
    boolean modifiable;

    b_2() {}

    b_2(Collection<E> items) {
      super(items);
    }

    public boolean a() {
      return modifiable;
    }
  }
}
