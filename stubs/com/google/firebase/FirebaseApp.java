// Stands in for Firebase's FirebaseApp: no Firebase project is configured, so initialisation gives null.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {}

    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
