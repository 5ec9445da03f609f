package br.com.obvovik.passenger.drivermachine.obj.GCM;

/**
 * Receives the ride updates that MessageController delivers (a DetalhesCorridaClienteObj).
 */
public interface IMessageReceiver {
    void notificationCallback(Object payload);
}
