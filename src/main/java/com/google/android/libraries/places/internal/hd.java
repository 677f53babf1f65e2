package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.TypedValue;

import java.io.Serializable;

public class hd implements nh {

    /**
     * One Intent is reused, so a(Context, Class) returns the same instance each time and later
     * setter calls change it.
     */
    public final Intent a = new Intent();

    public Intent a(Context context, Class<?> cls) {
        this.a.setClass(context, cls);
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        TypedValue typedValue2 = new TypedValue();
        // android.R.attr.colorPrimary
        if (theme.resolveAttribute(16843827, typedValue, true) && !this.a.hasExtra("primary_color")) {
            this.a.putExtra("primary_color", typedValue.data);
        }
        // android.R.attr.colorPrimaryDark
        if (theme.resolveAttribute(16843828, typedValue2, true) && !this.a.hasExtra("primary_color_dark")) {
            this.a.putExtra("primary_color_dark", typedValue2.data);
        }
        return this.a;
    }

    public void a(String str, Serializable serializable) {
        // Null removes the key, clearing any earlier value instead of storing null.
        if (serializable != null) {
            this.a.putExtra(str, serializable);
        } else {
            this.a.removeExtra(str);
        }
    }

    public void a(String str, String str2) {
        if (str2 != null) {
            this.a.putExtra(str, str2);
        } else {
            this.a.removeExtra(str);
        }
    }

    public void a(String str, Parcelable parcelable) {
        if (parcelable != null) {
            this.a.putExtra(str, parcelable);
        } else {
            this.a.removeExtra(str);
        }
    }

    @Override
    public final Object b() {
        throw new NoSuchMethodError();
    }
}
