// Stands in for App Indexing's Action (what the app reports it shows; nothing is indexed).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    private Action() {}

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
