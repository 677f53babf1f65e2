/*
 * Builds an AutocompleteComponent. The activity is required and non-null; the saved state is
 * optional. build checks that the activity was set, then passes both on with a zero byte.
 */
package com.google.android.libraries.places.internal;

import android.os.Bundle;

public class AutocompleteComponentBuilder {
    public android.support.v7.app.AppCompatActivity activity;
    public Bundle savedInstanceState;

    AutocompleteComponentBuilder() {
    }

    /**
     * The byte only selects this overload; its value is ignored.
     */
    AutocompleteComponentBuilder(byte b) {
        this();
    }

    public AutocompleteComponentBuilder savedInstanceState(Bundle bundle) {
        this.savedInstanceState = bundle;
        return this;
    }

    public AutocompleteComponentBuilder activity(android.support.v7.app.AppCompatActivity activity) {
        // A null activity is rejected here, at set time, rather than later in build.
        this.activity = dagger.internal.Preconditions.checkNotNull(activity);
        return this;
    }

    public AutocompleteComponent build() {
        // Throws if activity was never set; savedInstanceState may stay null.
        dagger.internal.Preconditions.checkBuilderRequirement(this.activity, android.support.v7.app.AppCompatActivity.class);
        return new AutocompleteComponent(this.activity, this.savedInstanceState, (byte) 0);
    }
}
