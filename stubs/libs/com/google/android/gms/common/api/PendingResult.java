// Stand-in for Google Play services' PendingResult: holds a result that is handed to the callback
// on the main looper, as Play services delivers on the client's (main) looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
