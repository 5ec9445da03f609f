/*
 * Callback interface for network connectivity changes.
 */
package br.com.obvovik.passenger.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    /**
     * connected is a boxed Boolean, so it can be null.
     */
    void networkStatusChangeCallback(Boolean connected);
}
