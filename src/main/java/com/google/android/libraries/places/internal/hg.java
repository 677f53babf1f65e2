package com.google.android.libraries.places.internal;

import android.os.Bundle;

public class hg {
    public android.support.v7.app.AppCompatActivity a;
    public Bundle b;

    hg() {
    }

    hg(byte b) {
        this();
    }

    public hg b(Bundle bundle) {
        this.b = bundle;
        return this;
    }

    public hg b(android.support.v7.app.AppCompatActivity activity) {
        this.a = dagger.internal.Preconditions.checkNotNull(activity);
        return this;
    }

    /**
     * Each a variant delegates to its b variant, so both names set the same field.
     */
    public hg a(Bundle bundle) {
        return b(bundle);
    }

    public hg a(android.support.v7.app.AppCompatActivity activity) {
        return b(activity);
    }

    public hf a() {
        dagger.internal.Preconditions.checkBuilderRequirement(this.a, android.support.v7.app.AppCompatActivity.class);
        return new hf(this.a, this.b, (byte) 0);
    }
}
