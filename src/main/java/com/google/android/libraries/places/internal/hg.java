package com.google.android.libraries.places.internal;

import android.os.Bundle;

public class hg {
    public android.support.v7.app.d a;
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

    public hg b(android.support.v7.app.d activity) {
        this.a = lc.b(activity);
        return this;
    }

    /**
     * Each a variant delegates to its b variant, so both names set the same field.
     */
    public hg a(Bundle bundle) {
        return b(bundle);
    }

    public hg a(android.support.v7.app.d activity) {
        return b(activity);
    }

    public hf a() {
        lc.a(this.a, android.support.v7.app.d.class);
        return new hf(this.a, this.b, (byte) 0);
    }
}
