// Stands in for an unidentified analytics/crash SDK (session start and end); a no-op.
package com.d.a;

import android.app.Application;
import android.content.Context;

public final class ab {
    private ab() {}

    public static void a(Application application, String apiKey) {}

    public static void a(Context context) {}
}
