// Stand-in for Google Play services (not available here): a status code and, when the user can fix
// it, the screen that does so.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int codigo;
    private final Intent resolucao;

    public Status(int codigo, Intent resolucao) {
        this.codigo = codigo;
        this.resolucao = resolucao;
    }

    public int getStatusCode() {
        return codigo;
    }

    /** Opens the resolution screen for a result; does nothing when there is none. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolucao != null) {
            activity.startActivityForResult(resolucao, requestCode);
        }
    }
}
