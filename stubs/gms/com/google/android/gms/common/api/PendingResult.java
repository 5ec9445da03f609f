// Stand-in for Google Play services (not available here): a result already known, handed to the
// callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R resultado;

    public PendingResult(R resultado) {
        this.resultado = resultado;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(resultado);
            }
        });
    }
}
