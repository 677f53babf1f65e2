// Stands in for App Indexing's AppIndex: a no-op that answers success.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {
    public static final Api<Void> API = new Api<>("AppIndex.API");

    /**
     * Unlike App Indexing, both calls ignore the client and action, record nothing and succeed at
     * once.
     */
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    };

    private AppIndex() {}
}
