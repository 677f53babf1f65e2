/*
 * Fills one shared Intent that opens an activity. The putOptionalExtra overloads set or remove
 * extras. buildIntent sets the target class and adds the theme's primary colors. An extra set
 * before buildIntent wins over the theme, because a color is added only when its key is missing.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.TypedValue;

import java.io.Serializable;

/**
 * Implements Provider in type only, since get() throws on every call.
 */
public class PlacesIntentBuilder implements javax.inject.Provider {

    /**
     * One Intent is reused, so buildIntent(Context, Class) returns the same instance each time and later
     * setter calls change it.
     */
    public final Intent intent = new Intent();

    public Intent buildIntent(Context context, Class<?> cls) {
        // Sets the target class on each call, replacing any earlier one.
        this.intent.setClass(context, cls);
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        TypedValue typedValue2 = new TypedValue();
        // With resolveRefs set to true, references are followed, so data holds the final color
        // value. The extra is skipped when the theme lacks the attribute.
        if (theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true) && !this.intent.hasExtra("primary_color")) {
            this.intent.putExtra("primary_color", typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.colorPrimaryDark, typedValue2, true) && !this.intent.hasExtra("primary_color_dark")) {
            this.intent.putExtra("primary_color_dark", typedValue2.data);
        }
        return this.intent;
    }

    public void putOptionalExtra(String key, Serializable serializable) {
        // Null removes the key, clearing any earlier value instead of storing null.
        if (serializable != null) {
            this.intent.putExtra(key, serializable);
        } else {
            this.intent.removeExtra(key);
        }
    }

    /**
     * Same rule for a String: null removes the key.
     */
    public void putOptionalExtra(String key, String value) {
        if (value != null) {
            this.intent.putExtra(key, value);
        } else {
            this.intent.removeExtra(key);
        }
    }

    /**
     * Same rule for a Parcelable: null removes the key.
     */
    public void putOptionalExtra(String key, Parcelable parcelable) {
        if (parcelable != null) {
            this.intent.putExtra(key, parcelable);
        } else {
            this.intent.removeExtra(key);
        }
    }

    @Override
    public final Object get() {
        throw new NoSuchMethodError();
    }
}
