package br.com.obvovik.passenger.drivermachine.gps;

import com.google.android.gms.common.ConnectionResult;

public interface ICallbackLocalization {
    void measurementError(ConnectionResult result);

    /**
     * @param atualizacao false for the cached last fix, true for a live update
     */
    void measurementTaken(GPSDataObj gps, boolean atualizacao);
}
